package com.alnenix.hx;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadHttpClient {

    /**
     * Opens a GET for the task's url with the task's timeouts and the configured user agent.
     */
    public HttpURLConnection connect(DownloadTask task) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(task.url).openConnection();
        connection.setConnectTimeout(task.connectTimeout);
        connection.setReadTimeout(task.readTimeout);
        connection.setRequestProperty("User-Agent", DownloadConfig.instance.userAgent);
        return connection;
    }
}
