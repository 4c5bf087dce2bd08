package com.telsaria.jtrw.impl;

import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * A task page's web view, over the platform WebView or the X5 engine.
 */
public interface IWebView {
    void initView(Context context);

    void setWebViewClient(ClientCallback callback);

    void setWebChromeClient(Context context, ChromeClientCallback callback);

    void setOnKeyListener(OnKeyListener listener);

    void lowCreate(String url);

    void loadUrl(String url);

    View getWebView();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /** True when the view used the Back press. */
    boolean onBackPressed();

    boolean canGoBack();

    void goBack();

    void lowOnPause();

    void lowOnResume();

    void destroyWebView();

    void unBindService();

    void onPageFinished(String url);

    void onPageStarted(String url);

    boolean isX5(Context context);
}
