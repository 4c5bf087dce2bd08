package com.alnenix.hx;

import java.util.TimerTask;

// SKELETON
public class CountdownTimerTask extends TimerTask {
    public final TimerHolder holder;

    public CountdownTimerTask(TimerHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
    }
}
