package com.alnenix.hx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * The permission to draw over other apps. It is given on the system's settings screen, so no
 * answer comes back through PermissionManager.
 */
public class FloatPermissionCallback implements PermissionRequest {
    @Override
    public boolean requestPermission(Activity activity) {
        openSettings(activity);
        return false;
    }

    @Override
    public int requestCode() {
        return 0;
    }

    @Override
    public boolean hasPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    @Override
    public void openSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
