package com.alnenix.hx;

public interface AuthCallback {
    /** The authorization's result as a JSON object's text. */
    void onResult(String json);
}
