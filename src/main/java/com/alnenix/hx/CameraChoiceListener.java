/*
 * Handles a choice in a dialog. Choosing item 0 asks for storage permission and, through
 * ImagePickPermissionCallback, opens the image picker. Every click, whatever the choice, sets the
 * activity's imagePath to compress.jpg inside a cache/image folder under the external cache
 * directory.
 */
package com.alnenix.hx;

import android.content.DialogInterface;

import com.telsaria.jtrw.sobot.SobotMainActivity;

import java.io.File;

public class CameraChoiceListener implements DialogInterface.OnClickListener {
    public final SobotMainActivity activity;

    public CameraChoiceListener(SobotMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            PermissionManager.getInstance().request(activity, new StoragePermissionCallback(), new ImagePickPermissionCallback(activity));
        }

        //创建压缩相关图片路径
        activity.imagePath = activity.getExternalCacheDir() + "/cache/image/";
        // mkdirs creates any missing parent folders, and its boolean result is ignored.
        new File(activity.imagePath).mkdirs();
        activity.imagePath = activity.imagePath + "compress.jpg";
    }
}
