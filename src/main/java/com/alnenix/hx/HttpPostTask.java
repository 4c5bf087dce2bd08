/*
 * Makes one synchronous JSON POST on the calling thread and reports through RequestCallback. A 2xx
 * status goes to onSuccess with the body, any other status to onError with the status message and
 * body, and an exception to onFailure with code -1 and a null body. With a null callback the
 * answer is discarded.
 */
package com.alnenix.hx;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Posts the params as a JSON body and hands the answer to the callback on the running thread.
 */
public class HttpPostTask implements Runnable {
    public final String url;
    public final Map<String, Object> params;
    public final RequestCallback callback;

    public HttpPostTask(String url, Map<String, Object> params, RequestCallback callback) {
        this.url = url;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void run() {
        int code;
        String message;
        String body;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                // JSONObject turns the map into a JSON object, sent as UTF-8 bytes.
                out.write(new JSONObject(params).toString().getBytes(StandardCharsets.UTF_8));
            }
            code = connection.getResponseCode();
            message = connection.getResponseMessage();
            // For 4xx and 5xx the body is read from the error stream, because getInputStream
            // throws for those statuses.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            body = read(in);
            connection.disconnect();
        } catch (Exception e) {
            // Covers connect, write, timeout and read failures alike.
            if (callback != null) callback.onFailure(-1, e.getMessage(), null, e);
            return;
        }
        if (callback == null) return;
        // Statuses outside 2xx but below 400, such as 304, have their body read normally but still
        // go to onError.
        if (code >= 200 && code < 300) {
            callback.onSuccess(code, body);
        } else {
            callback.onError(code, message, body);
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        // A response with no error body is read as an empty string.
        if (in == null) return "";
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) out.write(buffer, 0, n);
            // Decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        }
    }
}
