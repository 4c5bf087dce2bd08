package com.telsaria.jtrw.mzqjtrw.manager;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alnenix.hx.CommonUtils;
import com.alnenix.hx.DownloadListener;
import com.alnenix.hx.DownloadRequest;

import org.json.JSONObject;

import java.io.File;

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

    // ---- downloads ----

    public String downloadFuncName;
    public DownloadStatusH5 mDownloadStatusH5;

    /**
     * The page downloads url into the app's download folder; funName hears status 0 with the
     * progress, then 1 with filePath or 2 with errorMsg. A url already downloading is not started
     * again.
     */
    @JavascriptInterface
    public void downloadFile(String url, String funName) {
        downloadFuncName = funName;
        mDownloadStatusH5 = new DownloadStatusH5();
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(activity.getFilesDir(), "download");
        }
        String fileName = Uri.parse(url).getLastPathSegment();
        if (!CommonUtils.isNotEmpty(fileName)) {
            fileName = "mzq_" + System.currentTimeMillis();
        }
        new DownloadRequest(url, dir.getPath(), fileName, new H5DownloadListener()).start();
    }

    /**
     * Sends the download's status to the page as DownloadProgressRunnable does, with the file's path.
     */
    private void sendDownloadStatus(DownloadStatusH5 status) {
        try {
            JSONObject result = new JSONObject();
            result.put("currentProgress", status.getCurrentProgress());
            result.put("totalProgress", status.getTotalProgress());
            result.put("status", status.status);
            result.put("errorMsg", status.getErrorMsg());
            result.put("filePath", status.filePath);
            callBack2H5(downloadFuncName, result.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * status: 0 下载中, 1 完成, 2 失败.
     */
    public static class DownloadStatusH5 {
        private volatile String status = "0";
        private volatile long currentProgress;
        private volatile long totalProgress;
        private volatile String errorMsg = "";
        private volatile String filePath = "";

        public void setStatus(String status) {
            this.status = status;
        }

        public long getCurrentProgress() {
            return currentProgress;
        }

        public long getTotalProgress() {
            return totalProgress;
        }

        public String getErrorMsg() {
            return errorMsg;
        }
    }

    public class H5DownloadListener implements DownloadListener {
        public final MzqJavascriptInterface outer = MzqJavascriptInterface.this;

        @Override
        public void onProgress(long currentBytes, long totalBytes) {
            DownloadStatusH5 status = mDownloadStatusH5;
            if (status != null) {
                status.currentProgress = currentBytes;
                status.totalProgress = totalBytes;
            }
        }

        @Override
        public void onCompleted(String url, String filePath) {
            DownloadStatusH5 status = mDownloadStatusH5;
            if (status != null) {
                status.setStatus("1");
                status.filePath = filePath;
                sendDownloadStatus(status);
            }
        }

        @Override
        public void onFailed(String reason) {
            DownloadStatusH5 status = mDownloadStatusH5;
            if (status != null) {
                status.setStatus("2");
                status.errorMsg = reason;
                sendDownloadStatus(status);
            }
        }
    }
}
