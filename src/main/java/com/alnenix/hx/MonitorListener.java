package com.alnenix.hx;

/**
 * What the trial's timers tell the service that shows them.
 */
public interface MonitorListener {
    void postCountdown(int second);

    void postReturnHint();
}
