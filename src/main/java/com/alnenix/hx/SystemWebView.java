package com.alnenix.hx;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.telsaria.jtrw.impl.ChromeClientCallback;
import com.telsaria.jtrw.impl.ClientCallback;
import com.telsaria.jtrw.impl.IWebView;
import com.telsaria.jtrw.impl.OnKeyListener;

// SKELETON
public class SystemWebView implements IWebView {
    public final WebView webView;

    public SystemWebView(Context context, WebView webView) {
        this.webView = webView;
    }

    @Override public void initView(Context context) { }
    @Override public void setWebViewClient(ClientCallback callback) { }
    @Override public void setWebChromeClient(Context context, ChromeClientCallback callback) { }
    @Override public void setOnKeyListener(OnKeyListener listener) { }
    @Override public void lowCreate(String url) { }
    @Override public void loadUrl(String url) { webView.loadUrl(url); }
    @Override public View getWebView() { return webView; }
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) { }
    @Override public boolean onBackPressed() { return false; }
    @Override public boolean canGoBack() { return webView.canGoBack(); }
    @Override public void goBack() { webView.goBack(); }
    @Override public void lowOnPause() { }
    @Override public void lowOnResume() { }
    @Override public void destroyWebView() { }
    @Override public void unBindService() { }
    @Override public void onPageFinished(String url) { }
    @Override public void onPageStarted(String url) { }
    @Override public boolean isX5(Context context) { return false; }
}
