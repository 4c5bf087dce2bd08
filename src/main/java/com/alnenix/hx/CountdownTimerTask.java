package com.alnenix.hx;

import java.util.TimerTask;

/**
 * Runs once a second on TimerHolder's Timer: shows the seconds left, keeps the try record, and at
 * 0 shows the return hint and stops.
 */
public class CountdownTimerTask extends TimerTask {
    public final TimerHolder holder;

    public CountdownTimerTask(TimerHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.listener.postCountdown(holder.countTime);
        if (holder.tryRecord) {
            holder.monitorHelper.saveTryRecord(holder.context, holder.taskId, holder.countTime, holder.totalTime);
        }
        if (holder.countTime <= 0) {
            holder.listener.postReturnHint();
            cancel();
            return;
        }
        holder.countTime--;
        holder.totalTime++;
    }
}
