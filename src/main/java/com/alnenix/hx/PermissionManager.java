package com.alnenix.hx;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks for runtime permissions. The activity that asked passes its onRequestPermissionsResult on
 * here (BaseActivity does), and the waiting callback gets the answer.
 */
public class PermissionManager {
    private static final PermissionManager instance = new PermissionManager();
    private PermissionCallback pending;

    public static PermissionManager getInstance() {
        return instance;
    }

    public void request(Activity activity, PermissionRequest request, PermissionCallback callback) {
        if (request.hasPermission(activity)) {
            callback.onGranted(new ArrayList<>());
            return;
        }
        pending = callback;
        if (request.requestPermission(activity)) {
            pending = null;
            callback.onGranted(new ArrayList<>());
        }
    }

    /**
     * The permissions of a group the page names ("camera", "storage", "location", "phone",
     * "microphone"); any other name is taken as a permission itself.
     */
    public String[] getPermissions(String group) {
        switch (String.valueOf(group)) {
            case "camera":
                return new String[]{Manifest.permission.CAMERA};
            case "storage":
                return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            case "location":
                return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            case "phone":
                return new String[]{Manifest.permission.READ_PHONE_STATE};
            case "microphone":
                return new String[]{Manifest.permission.RECORD_AUDIO};
            default:
                return new String[]{group};
        }
    }

    public void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        if (CommonUtils.hasPermissions(activity, permissions)) {
            callback.onGranted(Arrays.asList(permissions));
            return;
        }
        pending = callback;
        CommonUtils.requestPermissions(activity, 101, permissions);
    }

    /**
     * True when the permission is held; otherwise it sends the user to where it is given.
     */
    public boolean checkPermission(Context context, PermissionRequest request) {
        if (request.hasPermission(context)) {
            return true;
        }
        request.openSettings(context);
        return false;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback = pending;
        pending = null;
        if (callback == null) return;
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            callback.onGranted(granted);
        } else {
            callback.onDenied(denied);
        }
    }
}
