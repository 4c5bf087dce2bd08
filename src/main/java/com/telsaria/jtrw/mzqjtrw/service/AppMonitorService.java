/*
 * Runs a countdown for the task and package named in the bind intent, restoring progress saved
 * within the last hour, and can mirror it in an overlay window. onBind copies the intent extras
 * into a TimerHolder, starts a one-second Timer with CountdownTimerTask and an optional timeout
 * timer, then attaches the float window if the overlay permission is granted. postCountdown and
 * postReturnHint are the public entry points for window updates, and both post to the main looper.
 * onDestroy detaches the window and stops the holder's timers.
 */
package com.telsaria.jtrw.mzqjtrw.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.telsaria.jtrw.user.UserInfo;
import com.alnenix.hx.CommonUtils;
import com.alnenix.hx.CountdownTimerTask;
import com.alnenix.hx.FloatPermissionCallback;
import com.alnenix.hx.FloatWindowView;
import com.alnenix.hx.PermissionManager;
import com.alnenix.hx.SharedPrefsStorage;
import com.alnenix.hx.StatusBarUtils;
import com.alnenix.hx.TaskCountDownTimer;
import com.alnenix.hx.MonitorListener;
import com.alnenix.hx.TimerHolder;
import com.alnenix.hx.TimerHolderContract;

import java.util.Timer;

import org.json.JSONObject;

public class AppMonitorService extends Service implements MonitorListener {
    /**
     * onBind returns this binder whether or not the intent is null; it has no methods, so a client
     * only gets the connection.
     */
    public LocalBinder binder = new LocalBinder();
    /**
     * Created in onBind only when showFloat is set and the overlay permission is granted. While it
     * is null, both post methods do nothing.
     */
    public FloatWindowView floatWindow;
    public Handler handler;
    public TimerHolderContract timerController;
    public Context context;
    public String taskId;
    /**
     * Comes from the tryReocde extra, default true. When it is set, a saved record for the same
     * task can replace countTime and totalTime.
     */
    public boolean tryRecord;
    /**
     * Label shown beside the countdown; when it is null or empty, the fixed remaining-reward text
     * is used instead.
     */
    public String title;
    /**
     * Label shown after the countdown ends; when it is null or empty, a return hint built from the
     * app name is shown instead.
     */
    public String finishTitle;
    public long timeOut;
    public boolean showFloat;

    public class LocalBinder extends Binder {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A failure to go foreground is only logged, so the service is still created and can be
        // bound.
        try{
            // 启动前台服务
            startForegroundNotice();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // context is assigned only here, so the overlay check and showReturnHint's app-name lookup
        // depend on onBind having run.
        context = this;
        //初始化计时器控制
        TimerHolder holder = new TimerHolder(this);
        timerController = holder;
        holder.context = context;
        if (intent != null) {
            String targetPackage = intent.getStringExtra("packagename");
            taskId = intent.getStringExtra("taskid");
            tryRecord = intent.getBooleanExtra("tryReocde", true);
            // Defaults to 10 when the extra is missing; a saved taskTime can replace it below.
            int countTime = intent.getIntExtra("time", 10);
            // 读取一小时内同一任务的试玩记录，恢复剩余时间
            if (tryRecord) {
                String record = SharedPrefsStorage.getString(holder.context, "mzq_task_try_recode", "");
                if (CommonUtils.isNotEmpty(record) && CommonUtils.isNotEmpty(taskId)) {
                    try {
                        JSONObject object = new JSONObject(record);
                        String recordTaskId = object.getString("taskId");
                        long addTime = object.optLong("addTime");
                        // A record older than 3600000 ms (one hour) is wiped and the intent's
                        // countTime is kept; for example, a record added 61 minutes ago clears the
                        // key. A missing addTime reads as 0, so such a record always counts as
                        // expired.
                        if (System.currentTimeMillis() - addTime > 3600000L) {
                            SharedPrefsStorage.putString(holder.context, "mzq_task_try_recode", "");
                        } else if (taskId.equals(recordTaskId)) {
                            countTime = object.getInt("taskTime");
                        }
                    } catch (Exception e) {
                        // A record that is not valid JSON, or that lacks taskId or taskTime, is
                        // logged and the intent value is kept.
                        e.printStackTrace();
                    }
                }
            }
            // totalTime starts at 0 and is taken only from a record for the same task that is no
            // older than one hour, using the same checks as the countTime pass.
            int totalTime = 0;
            if (tryRecord) {
                String record = SharedPrefsStorage.getString(holder.context, "mzq_task_try_recode", "");
                if (CommonUtils.isNotEmpty(record) && CommonUtils.isNotEmpty(taskId)) {
                    try {
                        JSONObject object = new JSONObject(record);
                        String recordTaskId = object.getString("taskId");
                        long addTime = object.optLong("addTime");
                        if (System.currentTimeMillis() - addTime > 3600000L) {
                            SharedPrefsStorage.putString(holder.context, "mzq_task_try_recode", "");
                        } else if (taskId.equals(recordTaskId)) {
                            totalTime = object.getInt("totalTime");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            title = intent.getStringExtra("title");
            finishTitle = intent.getStringExtra("finishTitle");
            timeOut = intent.getLongExtra("timeOut", 0);
            showFloat = intent.getBooleanExtra("showFloat", true);
            // Every setting is copied into the holder before any timer is scheduled below.
            holder.countTime = countTime;
            holder.totalTime = totalTime;
            holder.taskId = taskId;
            holder.packageName = targetPackage;
            holder.timeOut = timeOut;
            holder.tryRecord = tryRecord;
            if (holder.timer == null) {
                // running is set before scheduling because the first run of CountdownTimerTask
                // happens with no delay; after that it repeats every 1000 ms.
                holder.running = true;
                holder.timer = new Timer();
                holder.timer.schedule(new CountdownTimerTask(holder), 0L, 1000L);
            }
            // Only a positive timeOut creates a TaskCountDownTimer, built with timeOut and a 1000
            // ms interval. Any earlier one is cancelled first, so two never run against the same
            // holder.
            if (holder.timeOut > 0L) {
                if (holder.timeoutTimer != null) {
                    holder.timeoutTimer.cancel();
                    holder.timeoutTimer = null;
                }
                holder.timeoutTimer = new TaskCountDownTimer(holder, holder.timeOut, 1000L);
                holder.timeoutTimer.start();
            }
            if(showFloat){
                //显示悬浮窗
                if (PermissionManager.getInstance().checkPermission(context, new FloatPermissionCallback())) {
                    if (floatWindow == null) {
                        floatWindow = new FloatWindowView(this);
                    }
                    // The isShown and getParent checks keep the root view from being added twice,
                    // which WindowManager rejects. An add failure is only logged.
                    if(!floatWindow.rootView.isShown()) {
                        try {
                            if (floatWindow.rootView.getParent() == null) {
                                DisplayMetrics metrics = new DisplayMetrics();
                                floatWindow.windowManager.getDefaultDisplay().getMetrics(metrics);
                                WindowManager.LayoutParams layoutParams = floatWindow.layoutParams;
                                layoutParams.x = 0;
                                // The window sits at the left edge, at half the screen height
                                // minus the status bar; for example, a 2400 px screen with an 80
                                // px bar gives y = 1120.
                                layoutParams.y = metrics.heightPixels / 2 - StatusBarUtils.getStatusBarHeight(floatWindow.context);
                                floatWindow.windowManager.addView(floatWindow.rootView, floatWindow.layoutParams);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Sets the starting count even if the view was not attached this time; for example,
            // countTime 25 with no title shows the remaining-reward label and "25S".
            if (floatWindow != null) {
                if(!CommonUtils.isNotEmpty(title)){
                    floatWindow.setText("离领赏金还剩", countTime + "S");
                }else{
                    floatWindow.setText(title, countTime + "S");
                }
                floatWindow.update();
            }
        }
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (floatWindow != null && floatWindow.rootView.isShown()) {
            if (floatWindow.rootView.getParent() != null) {
                floatWindow.windowManager.removeView(floatWindow.rootView);
            }
        }
        // The cast works because onBind stores a TimerHolder in this field.
        if (timerController != null) {
            ((TimerHolder) timerController).stopTimers();
        }
    }

    /**
     * Reached through postCountdown, which has already returned if floatWindow is null. At 0 or
     * below, the window's finished flag is set while the text still shows the number, for example
     * "0S".
     */
    private void updateCountdown(int second){
        if (!CommonUtils.isNotEmpty(title)) {
            floatWindow.setText("离领赏金还剩", second + "S");
        } else {
            floatWindow.setText(title, second + "S");
        }
        floatWindow.update();
        if (second <= 0) {
            floatWindow.finished = true;
        }
    }

    /**
     * App names of three characters or fewer go into the hint; longer names are replaced by the
     * word app. When finishTitle is set, that title and a fixed return label are shown instead. In
     * every case the action view is made visible afterwards.
     */
    private void showReturnHint(){
        String appName = StatusBarUtils.getAppName(context);
        String returnHint;
        if(appName.length() <= 3){
            returnHint = "点击返回" + appName;
        }else{
            returnHint = "点击返回app";
        }
        if(!CommonUtils.isNotEmpty(finishTitle)){
            floatWindow.setText(returnHint, "去领赏金");
        }else if(CommonUtils.isNotEmpty(finishTitle)){
            floatWindow.setText(finishTitle, "返回APP");
        }else{
            floatWindow.setText(returnHint, null);
        }
        floatWindow.actionView.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing unless UserInfo enables the foreground service. Otherwise it creates a
     * low-importance channel named after the app and starts in the foreground with notification id
     * 1.
     */
    public final void startForegroundNotice(){
        if(!UserInfo.getInstance().getEnabledForegroundService()){
            return;
        }
        String name = StatusBarUtils.getAppName(this);
        Uri packageURI = Uri.fromParts("package", getPackageName(), null);
        Intent notificationIntent = new Intent();
        notificationIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        notificationIntent.setData(packageURI);
        String channelId = "mzq_task_helper";
        NotificationManagerCompat.from(this).createNotificationChannel(new NotificationChannelCompat.Builder(channelId, NotificationManagerCompat.IMPORTANCE_LOW).setName(name).build());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setContentTitle(name)
                .setContentText(name + "正在运行");
        int appIconResource = 0;
        try {
            // 获取应用程序图标资源 ID
            appIconResource = getPackageManager().getPackageInfo(getPackageName(), 0).applicationInfo.icon;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // If the package lookup failed, appIconResource is still 0 and is passed to setSmallIcon
        // unchanged.
        Notification notification = builder.setSmallIcon(appIconResource).build();
        startForeground(1, notification);
    }

    /**
     * Returns early when there is no float window; otherwise posts showReturnHint to the main
     * looper, creating the handler on first use.
     */
    public void postReturnHint() {
        if (floatWindow == null) {
            return;
        }
        if(handler == null){
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(() -> showReturnHint());
    }

    //更新悬浮窗倒计时时间
    public void postCountdown(int second) {
        // The early return means updateCountdown never gets a null floatWindow through this path;
        // the lambda captures second as it was at the time of the call.
        if (floatWindow == null) {
            return;
        }
        if(handler == null){
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(() -> updateCountdown(second));
    }
}
