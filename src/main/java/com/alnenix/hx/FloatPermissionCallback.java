package com.alnenix.hx;

import android.app.Activity;
import android.content.Context;

// SKELETON
public class FloatPermissionCallback implements PermissionRequest {
    @Override
    public boolean requestPermission(Activity activity) {
        return false;
    }

    @Override
    public boolean hasPermission(Context context) {
        return false;
    }

    @Override
    public void openSettings(Context context) {
    }
}
