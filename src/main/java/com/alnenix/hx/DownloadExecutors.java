package com.alnenix.hx;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

// SKELETON
public class DownloadExecutors {
    public Executor backgroundTasks = Executors.newSingleThreadExecutor();
    public Executor callbackExecutor = Runnable::run;
}
