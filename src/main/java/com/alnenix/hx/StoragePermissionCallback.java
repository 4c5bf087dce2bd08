/*
 * Describes the write-storage permission request for PermissionManager. It asks for the permission
 * with request code 123, reports the current grant through CommonUtils.hasPermissions and opens
 * the app's settings page.
 */
package com.alnenix.hx;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

public class StoragePermissionCallback implements PermissionRequest {

    @Override
    public boolean requestPermission(Activity activity) {
        CommonUtils.requestPermissions(activity, 123, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        return false;
    }

    @Override
    public int requestCode() {
        // Must match the 123 passed to requestPermissions above, so the permission result can be
        // linked to this request.
        return 123;
    }

    @Override
    public boolean hasPermission(Context context) {
        return CommonUtils.hasPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    @Override
    public void openSettings(Context context) {
        CommonUtils.openAppSettings(context);
    }
}
