/*
 * Picks one permission by SDK level and routes checking, asking and opening settings through
 * CommonUtils, always under request code 100.
 */
package com.alnenix.hx;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

/**
 * The permission SdkInitializer asks for: storage from Android 10 on, phone state before.
 */
public class InitPermissionRequest implements PermissionRequest {

    private static String[] permissions() {
        return new String[]{Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? Manifest.permission.WRITE_EXTERNAL_STORAGE : Manifest.permission.READ_PHONE_STATE};
    }

    @Override
    public boolean requestPermission(Activity activity) {
        CommonUtils.requestPermissions(activity, 100, permissions());
        // False because the answer arrives later, so PermissionManager keeps the callback waiting
        // under requestCode.
        return false;
    }

    @Override
    public int requestCode() {
        // Matches the 100 passed to CommonUtils above; PermissionManager files the waiting
        // callback under this code.
        return 100;
    }

    @Override
    public boolean hasPermission(Context context) {
        return CommonUtils.hasPermissions(context, permissions());
    }

    @Override
    public void openSettings(Context context) {
        CommonUtils.openAppSettings(context);
    }
}
