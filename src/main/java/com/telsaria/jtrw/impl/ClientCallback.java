package com.telsaria.jtrw.impl;

/**
 * The page activity's answers to the web view's client events.
 */
public interface ClientCallback {
    void onPageFinished(String url);

    void onPageStarted(String url);

    void onReceivedError(int errorCode, String description, String failingUrl);

    void onReceivedError(String description, int errorCode, String failingUrl);

    void onReceivedHttpError(String url, String reason, int statusCode);

    boolean shouldOverrideUrlLoading(String url);
}
