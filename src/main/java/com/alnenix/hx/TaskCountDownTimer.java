package com.alnenix.hx;

import android.os.CountDownTimer;

/**
 * The trial's time limit (TimerHolder.timeOut ms): when it runs out its timers stop and the window
 * offers the way back, as at the countdown's end.
 */
public class TaskCountDownTimer extends CountDownTimer {
    public final TimerHolder holder;

    public TaskCountDownTimer(TimerHolder holder, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.holder = holder;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        holder.stopTimers();
        holder.listener.postReturnHint();
    }
}
