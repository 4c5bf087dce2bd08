package com.alnenix.hx;

import com.telsaria.jtrw.mzqjtrw.service.ScreenShotHelperService;

// SKELETON
public class ScreenShotFloatView extends FloatWindow {
    public ScreenShotFloatView(ScreenShotHelperService service, String title) {
    }
}
