package com.alnenix.hx;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// SKELETON
public class DownloadRequest {
    public static Map<String, DownloadRequest> runningRequests = new ConcurrentHashMap<>();
    public String url;
    public String filePath;
    public DownloadListener listener;
    public int status;

    public class TaskCallback implements DownloadCallback, ProgressCallback, TaskListener {
        public final DownloadRequest outer = DownloadRequest.this;
    }
}
