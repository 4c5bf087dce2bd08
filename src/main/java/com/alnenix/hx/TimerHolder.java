/*
 * Holds the fields for one monitoring run: a repeating Timer, a CountDownTimer for the timeout,
 * collected records, retry and time counters, and a listener. Each holder gets its own
 * MonitorHelper. stopTimers cancels and clears both timers and marks the run as no longer running.
 */
package com.alnenix.hx;

import android.content.Context;
import android.os.CountDownTimer;

import com.telsaria.jtrw.bean.AppMonitorRecodeBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class TimerHolder implements TimerHolderContract {
    public MonitorListener listener;
    public boolean enabled = true;
    public Timer timer;
    public int interval;
    public String tag;
    public Context context;
    public MonitorHelper monitorHelper;
    public CountDownTimer timeoutTimer;
    public List<AppMonitorRecodeBean> recordList = new ArrayList<>();
    public boolean running = true;
    public int maxRetry;
    public int retryCount;
    public String appKey;
    public long startTime;
    public boolean flag = false;
    public int countTime;
    public int totalTime;
    public String taskId;
    public String packageName;
    public long timeOut;
    public boolean tryRecord;

    public TimerHolder(MonitorListener listener) {
        this.listener = listener;
        this.monitorHelper = new MonitorHelper();
    }

    /**
     * Static setter that returns the value it stored, so a call can also serve as a condition.
     */
    public static boolean setFlag(TimerHolder holder, boolean flag) {
        holder.flag = flag;
        return flag;
    }

    /**
     * Each timer is checked for null and then cleared, so calling this twice is harmless.
     */
    public void stopTimers() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        running = false;
    }
}
