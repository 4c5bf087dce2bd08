package com.telsaria.jtrw.mzqjtrw.manager;

import android.app.Activity;

import com.alnenix.hx.DownloadListener;

// SKELETON
public class MzqJavascriptInterface {
    public Activity activity;
    public String permissionFun;
    public String permissionName;
    public String downloadFuncName;
    public DownloadStatusH5 mDownloadStatusH5;

    public void callBack2H5(String fun, String data) {
    }

    public void dealPermissonStatus(String fun, boolean granted) {
    }

    public void openWeiXinEwm() {
    }

    public static class DownloadStatusH5 {
        public void setStatus(String status) {
        }

        public long getCurrentProgress() {
            return 0;
        }

        public long getTotalProgress() {
            return 0;
        }

        public String getErrorMsg() {
            return "";
        }
    }

    public class H5DownloadListener implements DownloadListener {
        public final MzqJavascriptInterface outer = MzqJavascriptInterface.this;

        @Override
        public void onCompleted(String url, String filePath) {
        }

        @Override
        public void onFailed(String reason) {
        }
    }
}
