/*
 * Follows the same bitmap-ready path as BitmapSaveCallback, but reports the gallery save through
 * QrSaveResultListener, which also calls openWeiXinEwm on success before answering the page. When
 * the activity is null or finishing it returns early, and the page gets no reply from this call.
 */
package com.telsaria.jtrw.mzqjtrw.manager;

import android.content.Context;
import android.graphics.Bitmap;

import com.alnenix.hx.BitmapFetcher;
import com.alnenix.hx.CommonUtils;

public class QrCodeSaveCallback implements BitmapFetcher.OnBitmapReadyListener {
    public final MzqJavascriptInterface jsInterface;
    public final String callbackId;

    public QrCodeSaveCallback(MzqJavascriptInterface jsInterface, String callbackId) {
        this.jsInterface = jsInterface;
        this.callbackId = callbackId;
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {

        if (jsInterface.activity == null) {
            return;
        }
        if (jsInterface.activity.isFinishing()) {
            return;
        }

        Context applicationContext = jsInterface.activity.getApplicationContext();
        // 用于将图片保存到相册后的回调
        CommonUtils.saveImageToGallery(applicationContext, bitmap, new QrSaveResultListener(this));

    }
}
