package com.alnenix.hx;

import android.widget.TextView;

import com.telsaria.jtrw.mzqjtrw.R;
import com.telsaria.jtrw.mzqjtrw.service.ScreenShotHelperService;

/**
 * The screenshot helper's floating window: it shows the service's current task title over the
 * other app.
 */
public class ScreenShotFloatView extends FloatWindow {
    private final ScreenShotHelperService service;

    public ScreenShotFloatView(ScreenShotHelperService service, String title) {
        super(service, R.layout.mzq_screenshot_float);
        this.service = service;
        ((TextView) rootView).setText(title);
    }

    @Override
    public void update() {
        handler.post(() -> ((TextView) rootView).setText(service.title));
        super.update();
    }
}
