package com.telsaria.jtrw.impl;

/**
 * The host's receiver of a payment's course, called on the UI thread.
 */
public interface PayResultCallback {
    void postPayStart();

    void postPayFinish();

    void postPayError(String status, String memo);
}
