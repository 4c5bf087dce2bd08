package com.alnenix.hx;

public interface DownloadListener {
    void onCompleted(String url, String filePath);

    void onFailed(String reason);
}
