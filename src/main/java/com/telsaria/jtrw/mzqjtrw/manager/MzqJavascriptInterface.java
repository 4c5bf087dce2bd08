package com.telsaria.jtrw.mzqjtrw.manager;

import android.app.Activity;
import android.webkit.WebView;

import com.alnenix.hx.DownloadListener;

import org.json.JSONObject;

/**
 * The task page's bridge: SystemWebView registers it as "mzqjtrw", and the page's H5 code calls
 * its @JavascriptInterface methods. Answers go back through callBack2H5.
 */
public class MzqJavascriptInterface {
    public Activity activity;
    public WebView webView;
    public String permissionFun;
    public String permissionName;

    public MzqJavascriptInterface(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /**
     * Runs the page's function fun with data as its one string argument, on the UI thread.
     */
    public void callBack2H5(String fun, String data) {
        if (fun == null || activity == null) return;
        String script = fun + "(" + JSONObject.quote(data == null ? "" : data) + ")";
        activity.runOnUiThread(() -> webView.evaluateJavascript(script, null));
    }

    // ---- images, QR codes, permissions, trial app, screenshot helper (SKELETON) ----

    public void dealPermissonStatus(String fun, boolean granted) {
    }

    public void openWeiXinEwm() {
    }

    public void unBindService() {
    }

    // ---- downloads (SKELETON) ----

    public String downloadFuncName;
    public DownloadStatusH5 mDownloadStatusH5;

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
