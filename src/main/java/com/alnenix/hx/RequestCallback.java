package com.alnenix.hx;

public interface RequestCallback {
    /** HTTP 2xx with the body. */
    void onSuccess(int code, String body);

    /** Any other HTTP status, with its reason and body. */
    void onError(int code, String message, String body);

    /** No answer: the connection failed. */
    void onFailure(int code, String message, String body, Exception e);
}
