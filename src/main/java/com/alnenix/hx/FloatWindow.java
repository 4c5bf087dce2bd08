package com.alnenix.hx;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

// SKELETON
public class FloatWindow {
    public View rootView;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public Context context;

    public void update() {
    }
}
