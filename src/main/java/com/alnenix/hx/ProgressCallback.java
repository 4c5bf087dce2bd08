package com.alnenix.hx;

public interface ProgressCallback {
    /** Called on the download thread as bytes arrive; totalBytes is -1 when the server sends no length. */
    void onProgress(long currentBytes, long totalBytes);
}
