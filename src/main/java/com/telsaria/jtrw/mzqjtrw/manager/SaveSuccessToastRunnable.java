/*
 * Toasts the fixed success text, which says the picture was saved to the album, using the
 * listener's application context.
 */
package com.telsaria.jtrw.mzqjtrw.manager;

import com.alnenix.hx.CommonUtils;

public class SaveSuccessToastRunnable implements Runnable {
    public final SaveImageResultListener listener;

    public SaveSuccessToastRunnable(SaveImageResultListener listener ) {
        this.listener = listener;
    }

    @Override
    public void run() {
        CommonUtils.showToast(listener.context, "图片已保存至相册");
    }
}
