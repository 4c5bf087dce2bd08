/*
 * Robolectric tests for AppMonitorService. Each test builds the service from an intent carrying a
 * task id, a countdown time in seconds and a time-out, then calls onBind itself; end() destroys
 * every controller that bind created. The tests check the float window's countdown and return
 * hint, the JSON try record kept in SharedPrefsStorage under KEY, the countdown and time-out
 * timers, the click that returns to the task page, unbinding, the missing-overlay case and the
 * foreground notification. The polling helpers advance the main looper in 20 ms steps and sleep so
 * that timer threads can post.
 */
package com.telsaria.jtrw.mzqjtrw.service;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.*;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alnenix.hx.*;
import com.telsaria.jtrw.manager.MzqTaskManager;
import com.telsaria.jtrw.mzqjtrw.R;
import com.telsaria.jtrw.mzqjtrw.activity.MzqJtrwWebActivity;

import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class AppMonitorServiceTest {
    /**
     * Preference key of the try record, a JSON object with the fields taskId, addTime, taskTime
     * and totalTime.
     */
    static final String KEY = "mzq_task_try_recode";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Collects every controller bind() builds so that end() can destroy each one after the test.
     */
    final List<ServiceController<?>> started = new ArrayList<>();

    @After
    public void end() {
        for (ServiceController<?> c : started) c.destroy();
    }

    /**
     * create() alone does not bind, so onBind is called directly with the same intent that carries
     * the extras.
     */
    ServiceController<AppMonitorService> bind(String task, int time, long timeOut) {
        Intent i = new Intent(app, AppMonitorService.class).putExtra("taskid", task)
                .putExtra("time", time).putExtra("timeOut", timeOut);
        ServiceController<AppMonitorService> c = Robolectric.buildService(AppMonitorService.class, i).create();
        started.add(c);
        c.get().onBind(i);
        return c;
    }

    static TimerHolder holder(AppMonitorService s) {
        return (TimerHolder) s.timerController;
    }

    static String text(FloatWindow w, int id) {
        return ((TextView) w.rootView.findViewById(id)).getText().toString();
    }

    /**
     * Returns -1 when there is no record, when the key is absent or when the JSON does not parse.
     * The default "" makes JSONObject throw, which lands in the catch.
     */
    int rec(String key) {
        try {
            return new JSONObject(SharedPrefsStorage.getString(app, KEY, "")).getInt(key);
        } catch (Exception e) {
            return -1;
        }
    }

    // runs due work and the next frame (a layout pass holds plain messages until it is drawn)
    static void flush() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * Fails after 400 rounds. Each round advances the looper clock by 20 ms and also sleeps 20 ms
     * of real time.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int n = 0; !done.getAsBoolean(); n++) {
            assertTrue("timed out", n < 400);
            flush();
            Thread.sleep(20);
        }
    }

    /**
     * With time 2 the window starts at "2S". Once the countdown sets finished and shows the action
     * view, the title and time switch to the return hint.
     */
    @Test
    public void countsDownInWindowThenShowsReturnHint() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        FloatWindowView w = bind("t1", 2, 0).get().floatWindow;
        assertNotNull(w.rootView.getParent());
        assertEquals("离领赏金还剩", text(w, R.id.mzq_float_title));
        assertEquals("2S", text(w, R.id.mzq_float_time));
        await(() -> w.finished && w.actionView.getVisibility() == View.VISIBLE);
        assertEquals("点击返回app", text(w, R.id.mzq_float_title));
        assertEquals("去领赏金", text(w, R.id.mzq_float_time));
    }

    @Test
    public void tryRecordResumesSameTaskWithinHourOldOneIgnored() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        ServiceController<AppMonitorService> first = bind("t2", 5, 0);
        await(() -> rec("totalTime") == 1);
        assertEquals(4, rec("taskTime"));
        first.destroy();
        assertEquals("4S", text(bind("t2", 5, 0).get().floatWindow, R.id.mzq_float_time));
        await(() -> rec("taskTime") == 3);
        assertEquals(2, rec("totalTime"));

        // A stored t3 record with addTime 1 does not carry over: the window starts at the full
        // "5S".
        SharedPrefsStorage.putString(app, KEY, "{\"taskId\":\"t3\",\"addTime\":1,\"taskTime\":2,\"totalTime\":3}");
        assertEquals("5S", text(bind("t3", 5, 0).get().floatWindow, R.id.mzq_float_time));
    }

    /**
     * With a 3000 ms time-out and a 60 s countdown, four seconds of looper time end the trial
     * early, and both timer fields are expected to be null.
     */
    @Test
    public void timeOutEndsTrialAndStopsTimers() {
        TimerHolder h = holder(bind("t4", 60, 3000).get());
        assertNotNull(h.timer);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(h.timer);
        assertNull(h.timeoutTimer);
    }

    /**
     * The receiver listens on the same action that unbindBroadcast sends in the bridge test. It
     * records what the click broadcasts.
     */
    @Test
    public void actionReturnsToTaskPageAndAsksUnbind() {
        ShadowSettings.setCanDrawOverlays(true);
        AppMonitorService s = bind("t5", 60, 0).get();
        List<Intent> got = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                got.add(i);
            }
        }, new IntentFilter("com.telsaria.jtrw.mzqjtrw.activity.MzqMsgReceiver"));
        // The click must bring the web activity to the front with REORDER_TO_FRONT and broadcast
        // unBindService true.
        s.floatWindow.actionView.performClick();
        flush();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(MzqJtrwWebActivity.class.getName(), page.getComponent().getClassName());
        assertNotEquals(0, page.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        assertTrue(got.get(0).getBooleanExtra("unBindService", false));
    }

    @Test
    public void unbindRemovesWindowAndStopsTimers() {
        ShadowSettings.setCanDrawOverlays(true);
        ServiceController<AppMonitorService> c = bind("t6", 60, 60000);
        AppMonitorService s = c.get();
        TimerHolder h = holder(s);
        // Unbind then destroy must detach the root view from its window and clear both timers.
        c.unbind().destroy();
        flush();
        assertNull(s.floatWindow.rootView.getParent());
        assertNull(h.timer);
        assertNull(h.timeoutTimer);
    }

    @Test
    public void withoutOverlayPermissionOpensItsSettingsAndAddsNoWindow() {
        // Without overlay permission, no window is made and the overlay settings screen is opened
        // for this package's URI.
        ShadowSettings.setCanDrawOverlays(false);
        assertNull(bind("t7", 60, 0).get().floatWindow);
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, i.getAction());
        assertEquals("package:" + app.getPackageName(), i.getDataString());
    }

    @Test
    public void foregroundNotificationNamesTheApp() {
        // The foreground flag is switched off again in finally so that later tests run without it.
        new MzqTaskManager(app).setForegroundService(true);
        try {
            AppMonitorService s = Robolectric.buildService(AppMonitorService.class).create().get();
            Notification n = shadowOf(s).getLastForegroundNotification();
            assertNotNull(s.getSystemService(NotificationManager.class).getNotificationChannel(n.getChannelId()));
            assertEquals(StatusBarUtils.getAppName(s), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        } finally {
            new MzqTaskManager(app).setForegroundService(false);
        }
    }
}
