package com.alnenix.hx;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The downloader's threads: transfers and clean-up run in the background, results are delivered
 * on the main thread.
 */
public class DownloadExecutors {
    public Executor backgroundTasks = Executors.newFixedThreadPool(3);
    public Executor callbackExecutor = runnable -> new Handler(Looper.getMainLooper()).post(runnable);
}
