/*
 * Timer task that refreshes the service's floating window on each run. A null floatWindow makes
 * the run do nothing.
 */
package com.alnenix.hx;

import com.telsaria.jtrw.mzqjtrw.service.ScreenShotHelperService;

import java.util.TimerTask;

public class ScreenShotTimerTask extends TimerTask {

    public final ScreenShotHelperService service;

    public ScreenShotTimerTask(ScreenShotHelperService service) {
        super();
        this.service = service;
    }

    @Override
    public void run() {
        // Reading the field once into a local keeps the null check and the update call on the same
        // object.
        FloatWindow floatWindow = service.floatWindow;
        if (null != floatWindow)
            floatWindow.update();
    }
}
