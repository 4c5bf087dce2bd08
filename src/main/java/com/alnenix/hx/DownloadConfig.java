package com.alnenix.hx;

/**
 * The downloader's settings, filled once by MzqJtrwWebActivity.
 */
public class DownloadConfig {
    public static final DownloadConfig instance = new DownloadConfig();
    public int connectTimeout;
    public int readTimeout;
    public String userAgent;
    public DownloadHttpClient httpClient;
    public DownloadDbHelper dbHelper;
}
