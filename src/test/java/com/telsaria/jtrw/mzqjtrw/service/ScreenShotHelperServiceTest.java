/*
 * Builds ScreenShotHelperService with a title and checks that the float window's TextView shows
 * it. The test then replaces the window's layoutParams with a copy and waits for the service's
 * Timer to post an update, showing that the new params reach the view only once the main looper
 * runs. Destroy must remove the view and clear the timer.
 */
package com.telsaria.jtrw.mzqjtrw.service;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class ScreenShotHelperServiceTest {
    @Test
    public void showsTitleUpdatesOnUiThreadUntilDestroyed() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        ServiceController<ScreenShotHelperService> c = Robolectric.buildService(ScreenShotHelperService.class,
                new Intent().putExtra("title", "截图上传")).create().startCommand(0, 1);
        ScreenShotHelperService s = c.get();
        assertEquals("截图上传", ((TextView) s.floatWindow.rootView).getText().toString());
        AppMonitorServiceTest.flush();
        // A fresh copy, so that an identity check reveals whether update() has applied the current
        // params to the view.
        WindowManager.LayoutParams p = new WindowManager.LayoutParams();
        p.copyFrom(s.floatWindow.layoutParams);
        s.floatWindow.layoutParams = p;
        // the Timer's next update() must wait for the UI thread
        for (int n = 0; shadowOf(getMainLooper()).isIdle(); n++) {
            assertTrue("timed out", n < 300);
            Thread.sleep(20);
        }
        // Before the looper runs, the view still has its old params. After one flush it holds p.
        assertNotSame(p, s.floatWindow.rootView.getLayoutParams());
        AppMonitorServiceTest.flush();
        assertSame(p, s.floatWindow.rootView.getLayoutParams());
        s.floatWindow.rootView.setVisibility(View.INVISIBLE);
        c.destroy();
        AppMonitorServiceTest.flush();
        assertNull(s.floatWindow.rootView.getParent());
        assertNull(s.timer);
    }
}
