/*
 * Adapts the platform WebView to IWebView. initView turns on JavaScript and DOM storage and, given
 * an Activity, attaches the bridge. The two client setters forward WebView events to the SDK
 * callbacks, turning requests into URL strings. Lifecycle and navigation calls pass through to the
 * WebView, and destroyWebView detaches it from its parent before destroying it.
 */
package com.alnenix.hx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telsaria.jtrw.impl.ChromeClientCallback;
import com.telsaria.jtrw.impl.ClientCallback;
import com.telsaria.jtrw.impl.IWebView;
import com.telsaria.jtrw.impl.OnKeyListener;
import com.telsaria.jtrw.mzqjtrw.manager.MzqJavascriptInterface;

/**
 * IWebView over the platform WebView. The page's H5 code reaches the SDK through the bridge
 * registered here as "mzqjtrw".
 */
public class SystemWebView implements IWebView {
    /**
     * Kept from construction; initView's own context argument is what decides whether the bridge
     * is attached.
     */
    public final Context context;
    public final WebView webView;
    /**
     * Null until initView runs with an Activity, which is why unBindService checks it.
     */
    public MzqJavascriptInterface jsInterface;

    public SystemWebView(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public void initView(Context context) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The bridge needs an Activity; with any other context no bridge is registered and the
        // page cannot call the SDK.
        if (context instanceof Activity) {
            jsInterface = new MzqJavascriptInterface((Activity) context, webView);
            // Page scripts see it as window.mzqjtrw, and can call only its @JavascriptInterface
            // methods.
            webView.addJavascriptInterface(jsInterface, "mzqjtrw");
        }
    }

    @Override
    public void setWebViewClient(ClientCallback callback) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                callback.onPageStarted(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                callback.onPageFinished(url);
            }

            // Deprecated form that older platform versions deliver; it gives the code before the
            // description, hence the separate callback overload.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                callback.onReceivedError(errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Newer form: the description is turned into a String and the failing URL comes
                // from the request, in the other overload's argument order.
                callback.onReceivedError(String.valueOf(error.getDescription()), error.getErrorCode(), request.getUrl().toString());
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
                // Forwards error statuses for the main page and for subresources, with the reason
                // phrase.
                callback.onReceivedHttpError(request.getUrl().toString(), response.getReasonPhrase(), response.getStatusCode());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The callback decides: true stops the WebView from loading the URL itself.
                return callback.shouldOverrideUrlLoading(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Same decision for newer platforms, with the URL taken from the request.
                return callback.shouldOverrideUrlLoading(request.getUrl().toString());
            }
        });
    }

    @Override
    public void setWebChromeClient(Context context, ChromeClientCallback callback) {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                callback.onProgressChanged(newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // When the callback does not take the alert, super returns false and the WebView
                // shows its own dialog.
                return callback.onJsAlert(url, message) || super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return callback.onJsConfirm(url, message) || super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
                // createIntent builds the chooser from the page's accepted types; when true is
                // returned, filePathCallback must get a result later.
                return callback.showFileChooser(filePathCallback, params.createIntent());
            }
        });
    }

    @Override
    public void setOnKeyListener(OnKeyListener listener) {
        // The method reference adapts View.OnKeyListener to the SDK's listener; its return value
        // marks the key as consumed.
        webView.setOnKeyListener(listener::onKeyDown);
    }

    @Override
    public void lowCreate(String url) {
    }

    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public View getWebView() {
        return webView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public boolean onBackPressed() {
        // Back walks page history first; false lets the caller handle Back itself.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public boolean canGoBack() {
        return webView.canGoBack();
    }

    @Override
    public void goBack() {
        webView.goBack();
    }

    @Override
    public void lowOnPause() {
        webView.onPause();
    }

    @Override
    public void lowOnResume() {
        webView.onResume();
    }

    @Override
    public void destroyWebView() {
        // The WebView is taken out of the view hierarchy before destroy, so no parent holds a
        // destroyed view.
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.destroy();
    }

    @Override
    public void unBindService() {
        // No bridge exists when initView was given a context that is not an Activity.
        if (jsInterface != null) {
            jsInterface.unBindService();
        }
    }

    @Override
    public void onPageFinished(String url) {
    }

    @Override
    public void onPageStarted(String url) {
    }

    @Override
    public boolean isX5(Context context) {
        // This class always uses the platform engine, not X5.
        return false;
    }
}
