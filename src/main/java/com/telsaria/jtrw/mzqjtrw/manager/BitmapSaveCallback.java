/*
 * Takes a generated bitmap and, if the owning activity exists and is not finishing, saves it with
 * CommonUtils.saveImageToGallery. The outcome goes to a SaveImageResultListener, which reports it
 * to the page. The callbackId is kept here so that listener can answer the page call that asked
 * for the image.
 */
package com.telsaria.jtrw.mzqjtrw.manager;

import android.content.Context;
import android.graphics.Bitmap;

import com.alnenix.hx.BitmapFetcher;
import com.alnenix.hx.CommonUtils;

/**
     * 生成图片后的回调处理
 */

public class BitmapSaveCallback implements   BitmapFetcher.OnBitmapReadyListener {
    public final MzqJavascriptInterface jsInterface;
    public final String callbackId;

    public BitmapSaveCallback(MzqJavascriptInterface jsInterface, String callbackId) {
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
        // 将图片保存到相册，并处理保存结果
        CommonUtils.saveImageToGallery(applicationContext, bitmap,  new SaveImageResultListener(this,applicationContext));

    }





}
