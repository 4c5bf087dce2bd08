/*
 * Holds one download's settings and callbacks, and finishes it on failure. The constructor copies
 * url, savePath and fileName from DownloadParams and takes both timeouts from the shared
 * DownloadConfig. onFailure marks the task FAILED and, on the callback executor, resets the
 * request's status, removes the request from DownloadRequest.runningRequests and tells the
 * listener. It then calls release, which clears the callbacks and removes the task from
 * TaskRegistry.
 */
package com.alnenix.hx;

import java.util.Map;

public class DownloadTask {

    public int taskId;
    public TaskState state;
    // 回调监听器，用于传递任务结果
    public DownloadCallback callback;
    public TaskListener listenerHolder;
    public ProgressCallback progressCallback;
    public int errorCode;

    // 下载地址
    public String url;
    public String savePath;
    public String fileName;
    public int connectTimeout;
    public int readTimeout;
    public long startTime;
    public long endTime;
    public String extra;


    public DownloadTask(DownloadParams params) {
        this.url = params.url;
        this.savePath = params.savePath;
        this.fileName = params.fileName;
        this.connectTimeout = getConnectTimeout();
        this.readTimeout = getReadTimeout();
        this.extra = null;
    }

    public static void release(DownloadTask task) {
        task.listenerHolder = null;
        task.callback = null;
        task.progressCallback = null;
        // Removal uses taskId as the key, so taskId must match the registry entry before release
        // is called.
        TaskRegistry.getInstance().tasks.remove(Integer.valueOf(task.taskId)); // 释放对象
    }

    public final int getConnectTimeout() {
        // Lazily sets a default: a zero connectTimeout in DownloadConfig is replaced once by 20000
        // under the DownloadConfig class lock. Every later task then shares that value.
        if (DownloadConfig.instance.connectTimeout == 0) {
            synchronized (DownloadConfig.class) {
                if (DownloadConfig.instance.connectTimeout == 0) {
                    DownloadConfig.instance.connectTimeout = 20000;
                }
            }
        }
        return DownloadConfig.instance.connectTimeout;
    }

    public final int getReadTimeout() {
        // Uses the same locked check-and-set as the connect timeout, here for readTimeout.
        if (DownloadConfig.instance.readTimeout == 0) {
            synchronized (DownloadConfig.class) {
                if (DownloadConfig.instance.readTimeout == 0) {
                    DownloadConfig.instance.readTimeout = 20000;
                }
            }
        }
        return DownloadConfig.instance.readTimeout;
    }

    public void onFailure(final DownloadError error) {
        // A cancelled task reports no failure and is not released by this method.
        if (this.state != TaskState.CANCELLED) {
            this.state = TaskState.FAILED;
            DownloadCore.getInstance().executorSupplier.callbackExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    DownloadCallback callback = DownloadTask.this.callback;
                    if (callback != null) {
                        DownloadRequest.TaskCallback taskCallback = (DownloadRequest.TaskCallback) callback;
                        taskCallback.outer.status = 0;
                        DownloadRequest request = taskCallback.outer;
                        Map<String, DownloadRequest> running = DownloadRequest.runningRequests;
                        if (running != null) {
                            String requestUrl = request.url;
                            if (requestUrl != null) {
                                running.remove(requestUrl);
                            }
                        }
                        DownloadListener listener = taskCallback.outer.listener;
                        if (listener != null) {
                            // The exception's message is preferred when present. The "" + turns a
                            // null message into the text "null".
                            if (error != null && error.exception != null) {
                                listener.onFailed("" + error.exception.getMessage());
                            } else {
                                listener.onFailed("" + error.message);
                            }
                        }
                    }

                    // release runs even when no callback is attached, so the task still leaves the
                    // registry.
                    DownloadTask.release(DownloadTask.this);
                }
            });
        }
    }

    public void cancel() {
        if (this.state != TaskState.CANCELLED) {
            DownloadCore.getInstance().executorSupplier.callbackExecutor.execute(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    public int getErrorCode() {
        return this.errorCode;
    }
}
