package com.alnenix.hx;

import android.app.Activity;
import android.content.Context;
import android.view.Window;

// SKELETON
public class StatusBarUtils {
    public static void setColor(Activity activity, int color) {
    }

    public static void setLightStatusBar(Window window, boolean light) {
    }

    public static int getStatusBarHeight(Context context) {
        return 0;
    }

    public static String getAppName(Context context) {
        return "";
    }
}
