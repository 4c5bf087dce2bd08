/*
 * Reports a gallery save started by BitmapSaveCallback. Each outcome posts a toast runnable
 * through runOnUiThread, so the toast appears on the UI thread whichever thread delivers the
 * result. It then answers the page's callbackId with the error text or "1".
 */
package com.telsaria.jtrw.mzqjtrw.manager;

import android.content.Context;

import com.telsaria.jtrw.impl.OnSaveImageListener;

public class SaveImageResultListener implements OnSaveImageListener {
    public final BitmapSaveCallback bitmapCallback;
    public final Context context;

    public SaveImageResultListener(BitmapSaveCallback bitmapCallback,Context context) {
        this.bitmapCallback = bitmapCallback;
        this.context = context;
    }

    @Override
    public void onSaveFailure(String err) {
        // 显示错误提示

        bitmapCallback.jsInterface.activity.runOnUiThread(new SaveFailureToastRunnable(this,err));
        //  回传给H5，保存失败
        bitmapCallback.jsInterface.callBack2H5(bitmapCallback.callbackId, "" + err);


    }

    @Override
    public void onSaveSuccess(String path) {

        // Unlike onSaveFailure, a success is dropped silently while the activity is null or
        // finishing, so neither the toast nor the "1" reply happens.
        if (bitmapCallback.jsInterface.activity == null) {
            return;
        }
        if (bitmapCallback.jsInterface.activity.isFinishing()) {
            return;
        }
        bitmapCallback.jsInterface.activity.runOnUiThread(new SaveSuccessToastRunnable(this));

        //  回传给H5，保存成功
        bitmapCallback.jsInterface.callBack2H5(bitmapCallback.callbackId, "1");

    }







}
