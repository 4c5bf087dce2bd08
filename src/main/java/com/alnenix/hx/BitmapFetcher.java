package com.alnenix.hx;

import android.graphics.Bitmap;

// SKELETON
public class BitmapFetcher {
    public interface OnBitmapReadyListener {
        void onBitmapReady(Bitmap bitmap);
    }
}
