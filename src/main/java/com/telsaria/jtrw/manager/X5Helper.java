/*
 * Chooses the web view implementation for a caller. It first tries to build a view from a class
 * looked up by name and wrap it in an adapter found the same way, and keeps that wrapper only when
 * its isX5 check passes for the context. In every other case, including any exception, it returns
 * a SystemWebView around a new platform WebView that fills its parent. The static enabledX5 flag
 * is read on each call, so setting it false sends later calls straight to the platform view.
 */
package com.telsaria.jtrw.manager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.telsaria.jtrw.impl.IWebView;
import com.alnenix.hx.SystemWebView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class X5Helper {
    public static boolean enabledX5 = true;

    public static IWebView getIWebView(Context context) {
        try {
            View webView = getX5WebView(context);
            if (webView != null) {
                // getConstructor is matched against the runtime class of the created view, so the
                // adapter must declare a constructor taking exactly that type, or the exception
                // leads to the fallback.
                Constructor c = Class.forName("com.telsaria.jtrw.tbsadapter.x5tbs.X5WebViewModule")
                        .getConstructor(webView.getClass());
                IWebView iWebView = (IWebView) c.newInstance(webView);
                if (iWebView != null && iWebView.isX5(context)) {
                    return iWebView;
                }
            }
            WebView platformWebView = new WebView(context);
            platformWebView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new SystemWebView(context, platformWebView);

        } catch (Exception e) {
            e.printStackTrace();
            WebView platformWebView = new WebView(context);
            platformWebView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new SystemWebView(context, platformWebView);
        }
    }

    private static View getX5WebView(Context context) {
        if (!enabledX5) {
            return null;
        }
        try {
            // Each reflection failure below is caught and turns into null, which the caller reads
            // as "use the platform view".
            Constructor constructor = Class.forName("com.tencent.smtt.sdk.WebView").getConstructor(Context.class);
            return (View) constructor.newInstance(context);
        } catch (IllegalAccessException e) {

        } catch (InstantiationException e) {

        } catch (InvocationTargetException e) {

        } catch (NoSuchMethodException e) {

        } catch (ClassNotFoundException e) {
        }
        return null;
    }


}
