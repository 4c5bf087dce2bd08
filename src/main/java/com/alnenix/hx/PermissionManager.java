package com.alnenix.hx;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks for runtime permissions. The activity that asked passes its onRequestPermissionsResult on
 * here (BaseActivity does), and the callback waiting under its request code gets the answer,
 * latest first: Android answers a request made while another shows at once, with no permissions,
 * and that answer is a denial.
 */
public class PermissionManager {
    private static final PermissionManager instance = new PermissionManager();
    private final Map<Integer, Deque<PermissionCallback>> pending = new HashMap<>();

    public static PermissionManager getInstance() {
        return instance;
    }

    public void request(Activity activity, PermissionRequest request, PermissionCallback callback) {
        if (request.hasPermission(activity)) {
            callback.onGranted(new ArrayList<>());
            return;
        }
        pending.computeIfAbsent(request.requestCode(), code -> new ArrayDeque<>()).push(callback);
        if (request.requestPermission(activity)) {
            pending.get(request.requestCode()).remove(callback);
            callback.onGranted(new ArrayList<>());
        }
    }

    /**
     * The permissions of a group the page names ("camera", "storage", "location", "phone",
     * "microphone"); any other name is taken as a permission itself, and an empty one names none.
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
                return TextUtils.isEmpty(group) ? new String[0] : new String[]{group};
        }
    }

    public void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        if (permissions.length == 0) {
            callback.onDenied(new ArrayList<>());
            return;
        }
        if (CommonUtils.hasPermissions(activity, permissions)) {
            callback.onGranted(Arrays.asList(permissions));
            return;
        }
        pending.computeIfAbsent(101, code -> new ArrayDeque<>()).push(callback);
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
        Deque<PermissionCallback> waiting = pending.get(requestCode);
        PermissionCallback callback = waiting == null ? null : waiting.poll();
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
        if (permissions.length > 0 && denied.isEmpty()) {
            callback.onGranted(granted);
        } else {
            callback.onDenied(denied);
        }
    }
}
