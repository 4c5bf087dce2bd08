package com.alnenix.hx;

import android.app.Activity;

// SKELETON
public class BaseActivity extends Activity {
    public void fullScreen(Activity activity) {
    }
}
