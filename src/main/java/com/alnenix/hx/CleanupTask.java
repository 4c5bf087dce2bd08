package com.alnenix.hx;

/**
 * Deletes the downloads left unfinished for more than the given days, records and partial files.
 */
public class CleanupTask implements Runnable {
    public final int days;

    public CleanupTask(int days) {
        this.days = days;
    }

    @Override
    public void run() {
        DownloadDbHelper dbHelper = DownloadConfig.instance.dbHelper;
        long before = System.currentTimeMillis() - days * 24L * 60 * 60 * 1000;
        for (String path : dbHelper.getPathsBefore(before)) {
            CommonUtils.deleteFile(path);
            dbHelper.remove(path);
        }
    }
}
