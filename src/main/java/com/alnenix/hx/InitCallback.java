/*
 * Reports one of three initialization outcomes: success, an answered error, or a failure.
 */
package com.alnenix.hx;

public interface InitCallback {
    void onInitSuccess(String tag);

    void onInitError(int code, String message, String body);

    void onInitFail(Exception e, String message);
}
