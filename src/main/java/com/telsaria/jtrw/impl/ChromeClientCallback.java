package com.telsaria.jtrw.impl;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

/**
 * The page activity's answers to the web view's chrome events.
 */
public interface ChromeClientCallback {
    boolean onJsAlert(String url, String message);

    boolean onJsConfirm(String url, String message);

    void onProgressChanged(int newProgress);

    void openFileChooser(ValueCallback<Uri> callback);

    boolean showFileChooser(ValueCallback<Uri[]> uploadMsg, Intent intent);
}
