package com.alnenix.hx;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads an image from its URL on the SDK's pool. The listener is called on that thread, with null
 * when the image cannot be had.
 */
public class BitmapFetcher {
    public interface OnBitmapReadyListener {
        void onBitmapReady(Bitmap bitmap);
    }

    public static void fetch(String url, OnBitmapReadyListener listener) {
        ThreadPool.execute(() -> listener.onBitmapReady(load(url)));
    }

    private static Bitmap load(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
