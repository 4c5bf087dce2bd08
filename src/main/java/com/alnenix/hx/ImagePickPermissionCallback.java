/*
 * Reacts to the storage permission result when picking an image. When permission is granted, it
 * deletes the file at activity.imagePath and opens the system image picker. When it is denied, it
 * answers the pending file-chooser callbacks with empty values, as cancelling does.
 */
package com.alnenix.hx;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.telsaria.jtrw.sobot.SobotMainActivity;

import java.util.List;

public class ImagePickPermissionCallback implements PermissionCallback {
    public final SobotMainActivity activity;

    public ImagePickPermissionCallback(SobotMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGranted(List<String> grantedList) {
        Intent intent;
        CommonUtils.deleteFile(activity.imagePath);
        intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 2 is the value the activity's result handling must check to pick up the
        // chosen image.
        activity.startActivityForResult(intent, 2);
    }

    @Override
    public void onDenied(List<String> deniedList) {
        try {
            if (null != activity.uploadMessage) {
                activity.uploadMessage.onReceiveValue(Uri.EMPTY);
            }
            if (null != activity.uploadMessageAboveL) {
                activity.uploadMessageAboveL.onReceiveValue(new Uri[]{});
            }
            activity.uploadMessage = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
