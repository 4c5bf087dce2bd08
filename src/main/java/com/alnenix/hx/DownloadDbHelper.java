package com.alnenix.hx;

import android.app.Application;

// SKELETON
public class DownloadDbHelper {
    public DownloadDbHelper(Application application) {
    }
}
