package com.telsaria.jtrw.mzqjtrw.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alnenix.hx.BitmapFetcher;
import com.alnenix.hx.CommonUtils;
import com.alnenix.hx.DownloadListener;
import com.alnenix.hx.DownloadRequest;
import com.telsaria.jtrw.mzqjtrw.service.AppMonitorService;
import com.telsaria.jtrw.mzqjtrw.service.ScreenShotHelperService;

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

    // ---- images, QR codes, permissions, trial app, screenshot helper ----

    public ServiceConnection monitorConnection;

    /**
     * 保存图片到相册：fun gets "1" once saved, or the error.
     */
    @JavascriptInterface
    public void saveImage(String url, String fun) {
        BitmapFetcher.fetch(url, new BitmapSaveCallback(this, fun));
    }

    /**
     * 保存二维码到相册，然后打开微信扫一扫：fun gets "1" once saved, or the error.
     */
    @JavascriptInterface
    public void saveEwmImage(String url, String fun) {
        BitmapFetcher.fetch(url, new QrCodeSaveCallback(this, fun));
    }

    /**
     * Asks for a permission group (PermissionManager.getPermissions); fun gets "1" when granted,
     * "0" when denied.
     */
    @JavascriptInterface
    public void requestPermission(String permission, String fun) {
        permissionFun = fun;
        permissionName = permission;
        activity.runOnUiThread(new PermissionRequestRunnable(this, permission, fun));
    }

    public void dealPermissonStatus(String fun, boolean granted) {
        callBack2H5(fun, granted ? "1" : "0");
    }

    /**
     * 打开微信扫一扫
     */
    public void openWeiXinEwm() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"));
        intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            CommonUtils.showToast(activity, "请先安装微信");
        }
    }

    /**
     * 试玩应用：opens the app and binds AppMonitorService, which counts the trial time down in a
     * floating window. unBindService ends it.
     */
    @JavascriptInterface
    public void openTryApp(String packageName, String taskId, int time, String title, String finishTitle,
                           long timeOut, boolean showFloat, boolean tryReocde) {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch == null) {
            CommonUtils.showToast(activity, "请先安装应用");
            return;
        }
        activity.startActivity(launch);
        // A bound service gets onBind once per binding, so a running trial is unbound first.
        unBindMonitor();
        Intent service = new Intent(activity, AppMonitorService.class);
        service.putExtra("packagename", packageName);
        service.putExtra("taskid", taskId);
        service.putExtra("time", time);
        service.putExtra("tryReocde", tryReocde);
        service.putExtra("title", title);
        service.putExtra("finishTitle", finishTitle);
        service.putExtra("timeOut", timeOut);
        service.putExtra("showFloat", showFloat);
        monitorConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        activity.bindService(service, monitorConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 截图助手：shows the helper's floating window with the title until unBindService.
     */
    @JavascriptInterface
    public void openScreenShotHelper(String title) {
        Intent service = new Intent(activity, ScreenShotHelperService.class);
        service.putExtra("title", title);
        activity.startService(service);
    }

    /**
     * Ends the trial's AppMonitorService and the screenshot helper (MzqMsgReceiver's broadcast).
     */
    public void unBindService() {
        unBindMonitor();
        activity.stopService(new Intent(activity, ScreenShotHelperService.class));
    }

    private void unBindMonitor() {
        if (monitorConnection != null) {
            activity.unbindService(monitorConnection);
            monitorConnection = null;
        }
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
