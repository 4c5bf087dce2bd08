/*
 * Wraps one url-to-file download: start builds DownloadParams and a DownloadTask, attaches one
 * TaskCallback as its callback, progress callback and listener holder, and queues it on
 * DownloadQueue. runningRequests holds one request per url, so another start for a url already
 * present does nothing.
 */
package com.alnenix.hx;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One download of url into dirPath/fileName; the listener hears progress and the result.
 */
public class DownloadRequest {
    // 正在下载的地址，同一地址只下载一次
    public static Map<String, DownloadRequest> runningRequests = new ConcurrentHashMap<>();
    public String url;
    public String dirPath;
    public String fileName;
    public String filePath;
    public DownloadListener listener;
    public int status;

    public DownloadRequest(String url, String dirPath, String fileName, DownloadListener listener) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
        // Joined with the platform separator: "/a/b" and "c.apk" give "/a/b/c.apk".
        this.filePath = dirPath + File.separator + fileName;
        this.listener = listener;
    }

    /**
     * Queues the download, unless the same url is downloading already.
     */
    public void start() {
        // putIfAbsent is atomic, so two concurrent starts for one url cannot both queue it.
        if (runningRequests.putIfAbsent(url, this) != null) {
            return;
        }
        DownloadParams params = new DownloadParams();
        params.url = url;
        params.savePath = dirPath;
        params.fileName = fileName;
        DownloadTask task = new DownloadTask(params);
        TaskCallback callback = new TaskCallback();
        task.callback = callback;
        task.progressCallback = callback;
        task.listenerHolder = callback;
        DownloadQueue.getInstance().add(task);
    }

    /**
     * An inner class, so it reads the enclosing request's listener.
     */
    public class TaskCallback implements DownloadCallback, ProgressCallback, TaskListener {
        public final DownloadRequest outer = DownloadRequest.this;

        @Override
        public void onProgress(long currentBytes, long totalBytes) {
            // With no listener, progress is dropped.
            if (listener != null) {
                listener.onProgress(currentBytes, totalBytes);
            }
        }
    }
}
