/*
 * Reports a QR code gallery save to the page under the QrCodeSaveCallback's callbackId. A failure
 * sends the raw error text and a success sends "1"; neither outcome shows a toast.
 */
package com.telsaria.jtrw.mzqjtrw.manager;

import com.telsaria.jtrw.impl.OnSaveImageListener;

// 保存回调
public class QrSaveResultListener implements OnSaveImageListener {
    public final QrCodeSaveCallback qrCodeSaveCallback;

    public QrSaveResultListener(QrCodeSaveCallback qrCodeSaveCallback) {
        this.qrCodeSaveCallback = qrCodeSaveCallback;
    }

    @Override
    public void onSaveFailure(String err) {
        //  回传给H5，保存失败
        qrCodeSaveCallback.jsInterface.callBack2H5(qrCodeSaveCallback.callbackId, err);
    }

    @Override
    public void onSaveSuccess(String path) {

        // Only a success checks the activity. Success is dropped while it is null or finishing,
        // but a failure is sent without this check.
        if (qrCodeSaveCallback.jsInterface.activity == null) {
            return;
        }
        if (qrCodeSaveCallback.jsInterface.activity.isFinishing()) {
            return;
        }
        qrCodeSaveCallback.jsInterface.openWeiXinEwm();
        //  回传给H5，保存成功
        qrCodeSaveCallback.jsInterface.callBack2H5(qrCodeSaveCallback.callbackId, "1");

    }

}
