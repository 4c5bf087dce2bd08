package com.alnenix.hx;

import android.app.Activity;
import android.content.Context;

/**
 * One permission the SDK needs: how to check it, ask for it and send the user to its settings.
 */
public interface PermissionRequest {
    /**
     * Asks for the permission; true when it is decided at once, false when the answer comes
     * later through PermissionManager.onRequestPermissionsResult.
     */
    boolean requestPermission(Activity activity);

    /** The request code its answer comes back with. */
    int requestCode();

    boolean hasPermission(Context context);

    void openSettings(Context context);
}
