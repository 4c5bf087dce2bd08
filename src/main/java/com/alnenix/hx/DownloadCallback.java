package com.alnenix.hx;

/**
 * Where a task's result goes (DownloadTaskRunnable, DownloadTask.onFailure).
 */
public interface DownloadCallback {
}
