/*
 * A failed download's reason text together with its exception.
 */
package com.alnenix.hx;

public class DownloadError {
    public String message;
    public Exception exception;

    public DownloadError(String message, Exception exception) {
        this.message = message;
        this.exception = exception;
    }
}
