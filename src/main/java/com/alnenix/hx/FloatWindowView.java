package com.alnenix.hx;

import android.view.View;

import com.telsaria.jtrw.mzqjtrw.service.AppMonitorService;

// SKELETON
public class FloatWindowView extends FloatWindow {
    public boolean finished;
    public View actionView;

    public FloatWindowView(AppMonitorService service) {
    }

    public void setText(String title, String time) {
    }
}
