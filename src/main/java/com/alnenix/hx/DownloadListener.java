package com.alnenix.hx;

public interface DownloadListener {
    /** On the download thread, before DownloadProgressRunnable is posted. */
    void onProgress(long currentBytes, long totalBytes);

    void onCompleted(String url, String filePath);

    void onFailed(String reason);
}
