package com.telsaria.jtrw.manager;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void mzqIdIsStable() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MzqTaskManager manager = new MzqTaskManager(activity);
        assertEquals(manager.getMzqId(), manager.getMzqId());
    }
}
