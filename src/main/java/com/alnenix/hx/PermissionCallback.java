/*
 * Hears which permissions a request granted or which it denied.
 */
package com.alnenix.hx;

import java.util.List;

public interface PermissionCallback {
    void onGranted(List<String> granted);

    void onDenied(List<String> denied);
}
