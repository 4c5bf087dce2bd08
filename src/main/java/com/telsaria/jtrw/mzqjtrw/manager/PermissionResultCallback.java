/*
 * Passes a PermissionRequestRunnable's result to dealPermissonStatus as true or false, with its
 * funName. Only a grant clears the interface's pending permissionFun and permissionName; a denial
 * leaves them set.
 */
package com.telsaria.jtrw.mzqjtrw.manager;

import com.alnenix.hx.PermissionCallback;

import java.util.List;

public class PermissionResultCallback implements PermissionCallback {
    public final PermissionRequestRunnable request;

    public PermissionResultCallback(PermissionRequestRunnable request) {
        this.request = request;
    }

    @Override
    public void onGranted(List<String> granted) {
        request.jsInterface.dealPermissonStatus(request.funName, true);
        request.jsInterface.permissionFun = null;
        request.jsInterface.permissionName = null;
    }

    @Override
    public void onDenied(List<String> denied) {
        request.jsInterface.dealPermissonStatus(request.funName, false);
    }
}
