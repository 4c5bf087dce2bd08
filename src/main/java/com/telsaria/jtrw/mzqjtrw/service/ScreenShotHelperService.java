/*
 * Runs as a started service that, for a non-null intent with the overlay permission granted,
 * attaches a ScreenShotFloatView built with the intent's title and starts a one-second
 * ScreenShotTimerTask. onBind returns null, so the service cannot be bound. onDestroy detaches the
 * view and cancels the timer.
 */
package com.telsaria.jtrw.mzqjtrw.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.alnenix.hx.FloatPermissionCallback;
import com.alnenix.hx.PermissionManager;
import com.alnenix.hx.ScreenShotFloatView;
import com.alnenix.hx.ScreenShotTimerTask;
import com.alnenix.hx.StatusBarUtils;

import java.util.Timer;

public class ScreenShotHelperService extends Service {

    public Context context;
    public String title;
    public Timer timer;
    public ScreenShotFloatView floatWindow;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (floatWindow != null) {
            // The view is removed only while it is attached, since WindowManager.removeView throws
            // for a view it does not hold, for example after a failed addView.
            if (floatWindow.rootView.getParent() != null) {
                floatWindow.windowManager.removeView(floatWindow.rootView);
            }
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }



    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        context = this;
        if (intent != null) {
            title = intent.getStringExtra("title");
            //显示悬浮窗
            if (PermissionManager.getInstance().checkPermission(context, new FloatPermissionCallback())) {
                if (floatWindow == null) {
                    // The title is read on every start but only passed in when the view is first
                    // created; later starts do not change the view here.
                    floatWindow = new ScreenShotFloatView(this, title);
                }
                if(!floatWindow.rootView.isShown()) {
                    try {
                        if (floatWindow.rootView.getParent() == null) {
                            DisplayMetrics metrics = new DisplayMetrics();
                            floatWindow.windowManager.getDefaultDisplay().getMetrics(metrics);
                            WindowManager.LayoutParams layoutParams = floatWindow.layoutParams;
                            layoutParams.x = 0;
                            // Same placement as the task monitor window: the left edge, at half
                            // the screen height minus the status bar.
                            layoutParams.y = metrics.heightPixels / 2 - StatusBarUtils.getStatusBarHeight(floatWindow.context);
                            floatWindow.windowManager.addView(floatWindow.rootView, floatWindow.layoutParams);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Scheduled only when the view was not already showing and no timer exists
                    // yet. It runs at once and then every 1000 ms, even if addView failed above.
                    if(timer == null) {
                        timer = new Timer();
                        timer.schedule(new ScreenShotTimerTask(this), 0, 1000);
                    }
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
