/*
 * Closes the chooser dialog and answers any pending file-chooser callback with an empty result:
 * Uri.EMPTY for uploadMessage and an empty array for uploadMessageAboveL. This lets the waiting
 * page receive a value instead of hanging.
 */
package com.alnenix.hx;

import android.content.DialogInterface;
import android.net.Uri;

import com.telsaria.jtrw.sobot.SobotMainActivity;

public class FilePickerCancelListener implements DialogInterface.OnClickListener {
    public final SobotMainActivity activity;

    public FilePickerCancelListener(SobotMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        try {
            if (null != activity.uploadMessage) {
                activity.uploadMessage.onReceiveValue(Uri.EMPTY);
            }
            if (null != activity.uploadMessageAboveL) {
                activity.uploadMessageAboveL.onReceiveValue(new Uri[]{});
            }
            activity.uploadMessage = null;
        } catch (Exception e) {
            // Errors from the callbacks are printed and not rethrown, so the click handler never
            // throws.
            e.printStackTrace();
        }
    }
}
