/*
 * Finishes a successful download on whichever executor runs it. It gives the request's listener
 * the url and filePath, removes the request from DownloadRequest.runningRequests by url, and then
 * releases the task.
 */
package com.alnenix.hx;

import java.util.Map;

public class DownloadTaskRunnable implements Runnable {
    public final DownloadTask task;

    public DownloadTaskRunnable(DownloadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        DownloadCallback callback = task.callback;
        if (callback != null) {
            DownloadRequest request = ((DownloadRequest.TaskCallback) callback).outer;
            DownloadListener listener = request.listener;
            if (listener != null) {
                listener.onCompleted(request.url, request.filePath);
            }

            // 从正在运行的请求中移除
            Map<String, DownloadRequest> running = DownloadRequest.runningRequests;
            if (running != null) {
                String requestUrl = request.url;
                if (requestUrl != null) {
                    running.remove(requestUrl);
                }
            }
        }
        // Runs whether or not a callback was attached, so every path shown clears the callbacks
        // and the registry entry.
        DownloadTask.release(task);
    }
}
