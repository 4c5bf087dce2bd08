/*
 * Runs downloads: add numbers a task, records it in TaskRegistry and hands transfer to the
 * background executor, which streams the HTTP body into savePath/fileName. Progress and completion
 * runnables are posted through the callback executor to the main thread, and every failure goes to
 * the task's onFailure. initialize must run before getInstance returns a queue.
 */
package com.alnenix.hx;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Numbers the tasks, registers them in TaskRegistry and runs each transfer on the background
 * executor.
 */
public class DownloadQueue {
    /**
     * Null until initialize runs; calling initialize again replaces the queue and restarts the
     * numbering at 1.
     */
    private static DownloadQueue instance;
    private final AtomicInteger sequence = new AtomicInteger();

    public static void initialize() {
        instance = new DownloadQueue();
    }

    public static DownloadQueue getInstance() {
        return instance;
    }

    public void add(DownloadTask task) {
        // Ids count up from 1 and are unique within one queue.
        task.taskId = sequence.incrementAndGet();
        task.state = TaskState.QUEUED;
        TaskRegistry.getInstance().tasks.put(task.taskId, task);
        // The task is in the registry before its transfer can start.
        executors().backgroundTasks.execute(() -> transfer(task));
    }

    private static DownloadExecutors executors() {
        return DownloadCore.getInstance().executorSupplier;
    }

    /**
     * Writes the response body to the task's file. Progress is posted at most every 200 ms and
     * when the last byte arrives; the file's record stays in the database until it is complete.
     */
    private static void transfer(DownloadTask task) {
        task.state = TaskState.RUNNING;
        task.startTime = System.currentTimeMillis();
        DownloadConfig config = DownloadConfig.instance;
        File file = new File(task.savePath, task.fileName);
        HttpURLConnection connection = null;
        try {
            connection = config.httpClient.connect(task);
            int code = connection.getResponseCode();
            // A non-2xx status is stored in errorCode and fails before any file or database row is
            // created.
            if (code < 200 || code >= 300) {
                task.errorCode = code;
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
            }
            // -1 when the server sends no length.
            long total = connection.getContentLengthLong();
            file.getParentFile().mkdirs();
            // The row is written before the file is opened, so an interrupted transfer leaves a
            // record CleanupTask can find.
            config.dbHelper.insert(task.url, file.getPath(), System.currentTimeMillis());
            long current = 0;
            long lastPost = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    current += read;
                    ProgressCallback progressCallback = task.progressCallback;
                    if (progressCallback != null) {
                        // Called for every chunk on the download thread, unthrottled, unlike the
                        // posted runnable below.
                        progressCallback.onProgress(current, total);
                    }
                    long now = System.currentTimeMillis();
                    // lastPost starts at 0, so the first chunk always posts; with chunks every 50
                    // ms roughly every fourth posts, and current == total forces the last one.
                    // With length -1 that equality never holds.
                    if (now - lastPost >= 200 || current == total) {
                        lastPost = now;
                        executors().callbackExecutor.execute(new DownloadProgressRunnable(task));
                    }
                }
            }
            // With 500 of 1000 bytes received this fails; with an unknown length (-1) any size is
            // accepted.
            if (total >= 0 && current != total) {
                throw new IOException("连接中断，只收到 " + current + "/" + total + " 字节");
            }
            config.dbHelper.remove(file.getPath());
            task.state = TaskState.COMPLETED;
            task.endTime = System.currentTimeMillis();
            executors().callbackExecutor.execute(new DownloadTaskRunnable(task));
        } catch (Exception e) {
            // Any exception, HTTP status failures included, ends here; the database row and the
            // written part of the file stay for CleanupTask.
            task.onFailure(new DownloadError(e.getMessage(), e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
