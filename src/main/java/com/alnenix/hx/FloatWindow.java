package com.alnenix.hx;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

/**
 * A small window drawn over other apps. The service adds rootView with layoutParams through
 * windowManager; update() may be called from any thread.
 */
public class FloatWindow {
    public View rootView;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public Context context;
    protected final Handler handler = new Handler(Looper.getMainLooper());

    public FloatWindow(Context context, int layoutId) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        rootView = LayoutInflater.from(context).inflate(layoutId, null);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Applies layoutParams to the shown window, on the UI thread; does nothing once removed.
     */
    public void update() {
        handler.post(() -> {
            if (rootView.getParent() != null) {
                windowManager.updateViewLayout(rootView, layoutParams);
            }
        });
    }
}
