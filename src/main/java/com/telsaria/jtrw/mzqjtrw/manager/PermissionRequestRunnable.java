/*
 * Asks for a permission on the interface's activity once the activity is not finishing, and routes
 * the answer through PermissionResultCallback. permission is a key that
 * PermissionManager.getPermissions expands into the list to request, and funName is passed back so
 * dealPermissonStatus knows which page function to answer.
 */
package com.telsaria.jtrw.mzqjtrw.manager;

import com.alnenix.hx.PermissionManager;

public class PermissionRequestRunnable implements Runnable {
    public final MzqJavascriptInterface jsInterface;
    public final String permission;
    public final String funName;

    public PermissionRequestRunnable(MzqJavascriptInterface jsInterface, String permission, String funName) {
        this.jsInterface = jsInterface;
        this.permission = permission;
        this.funName = funName;
    }

    @Override
    public void run() {
        if (jsInterface.activity.isFinishing()) {
            return;
        }
        PermissionManager permissionManager = PermissionManager.getInstance();
        permissionManager.requestPermissions(jsInterface.activity, permissionManager.getPermissions(permission), new PermissionResultCallback(this));
    }
}
