/*
 * A single shared instance holding the executors DownloadQueue uses.
 */
package com.alnenix.hx;

public class DownloadCore {
    private static final DownloadCore instance = new DownloadCore();
    public DownloadExecutors executorSupplier = new DownloadExecutors();

    public static DownloadCore getInstance() {
        return instance;
    }
}
