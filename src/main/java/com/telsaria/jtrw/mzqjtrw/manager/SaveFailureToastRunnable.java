/*
 * Toasts a save error using the listener's application context; the "" prefix turns a null message
 * into the text "null".
 */
package com.telsaria.jtrw.mzqjtrw.manager;

import com.alnenix.hx.CommonUtils;

public class SaveFailureToastRunnable implements Runnable {
    public final String message;
    public final SaveImageResultListener listener;

    public SaveFailureToastRunnable(SaveImageResultListener listener , String message) {
        this.listener = listener;
        this.message = message;
    }

    @Override
    public void run() {
        CommonUtils.showToast(listener.context, "" + message);
    }
}
