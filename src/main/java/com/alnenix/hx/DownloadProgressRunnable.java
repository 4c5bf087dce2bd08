/*
 * Pushes a "downloading" status to the web page for one download task. It goes from the task's
 * progressCallback to the owning DownloadRequest's listener and treats that listener as
 * MzqJavascriptInterface's H5 listener. It then marks the shared status object as "0" and sends
 * current progress, total progress, status and error message as a JSON string through callBack2H5
 * under downloadFuncName.
 */
package com.alnenix.hx;

import com.telsaria.jtrw.mzqjtrw.manager.MzqJavascriptInterface;

import org.json.JSONObject;

public class DownloadProgressRunnable implements Runnable {

    public final DownloadTask task;

    public DownloadProgressRunnable(DownloadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        ProgressCallback progressCallback = task.progressCallback;
        if (progressCallback != null) {
            // Requires progressCallback to be a DownloadRequest.TaskCallback and the listener to
            // be an H5DownloadListener. Any other type throws ClassCastException here.
            DownloadListener listener = ((DownloadRequest.TaskCallback) progressCallback).outer.listener;
            if (listener != null) {
                final MzqJavascriptInterface.H5DownloadListener h5Listener = (MzqJavascriptInterface.H5DownloadListener) listener;
                if (h5Listener.outer.mDownloadStatusH5 != null) {
                    // 改为正在下载状态 status 0
                    h5Listener.outer.mDownloadStatusH5.setStatus("0");

                    try {
                        JSONObject result = new JSONObject();
                        // 当前进度
                        result.put("currentProgress", h5Listener.outer.mDownloadStatusH5.getCurrentProgress());
                        // 总进度
                        result.put("totalProgress", h5Listener.outer.mDownloadStatusH5.getTotalProgress());
                        result.put("status", "0");
                        result.put("errorMsg", h5Listener.outer.mDownloadStatusH5.getErrorMsg());
                        MzqJavascriptInterface jsInterface = h5Listener.outer;
                        jsInterface.callBack2H5(jsInterface.downloadFuncName, result.toString());

                    } catch (Exception e) {
                        // JSON or callback errors are only printed. The status set above stays
                        // "0".
                        e.printStackTrace();
                    }

                }

            }
        }
    }
}
