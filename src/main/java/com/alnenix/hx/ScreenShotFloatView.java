package com.alnenix.hx;

import android.widget.TextView;

import com.telsaria.jtrw.mzqjtrw.R;
import com.telsaria.jtrw.mzqjtrw.service.ScreenShotHelperService;

/**
 * The screenshot helper's floating window: it shows the task's title over the other app.
 */
public class ScreenShotFloatView extends FloatWindow {
    public ScreenShotFloatView(ScreenShotHelperService service, String title) {
        super(service, R.layout.mzq_screenshot_float);
        ((TextView) rootView).setText(title);
    }
}
