/*
 * Tests the SDK's web page activity. Each open call on the manager leaves an intent with the host;
 * open() builds the activity from that intent and waits until the web view is added to its frame.
 * The tests then drive the web view's clients through Robolectric shadows. The stub server answers
 * registration and page links and keeps the SDK's error logs, which log() searches by code.
 * Covered are loaded URLs, status bar styling from URL parameters, back navigation, other schemes,
 * load and init errors, crash reporting with restore of the earlier handler, and permission
 * requests from the page.
 */
package com.telsaria.jtrw.mzqjtrw.activity;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.alnenix.hx.CrashReporter;
import com.alnenix.hx.SdkInitializer;
import com.telsaria.jtrw.manager.MzqTaskManager;
import com.telsaria.jtrw.mzqjtrw.R;
import com.telsaria.jtrw.mzqjtrw.manager.MzqJavascriptInterface;
import com.telsaria.jtrw.user.UserInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class MzqJtrwWebActivityTest {
    private PlatformServer server;
    private Activity host;
    private MzqTaskManager manager;
    private ActivityController<MzqJtrwWebActivity> page;

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start();
        System.setProperty("mzq.api.url", server.baseUrl());
        SdkInitializer.initedUser = SdkInitializer.initedTask = false;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new MzqTaskManager(host);
        // Valid settings; tests change the secret or the server URL where they need a failure.
        manager.setAppId("demo-app").setAppSecret("demo-secret").setUserId("host-user-1").agreePrivacyStrategy(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts the page the last open call asked for and waits for its web view to load. */
    private WebView open() throws InterruptedException {
        Intent intent = shadowOf(host).getNextStartedActivity();
        page = Robolectric.buildActivity(MzqJtrwWebActivity.class, intent).setup();
        FrameLayout frame = page.get().findViewById(R.id.fl_web);
        // The web view is added only after the activity's set-up work, so the test waits for it.
        waitFor(() -> frame.getChildCount() > 0);
        return (WebView) frame.getChildAt(0);
    }

    private JSONObject log(String code) throws Exception {
        // Logs arrive asynchronously; waits for one with the code, then returns the first match.
        waitFor(() -> server.logs().stream().anyMatch(l -> code.equals(l.optString("errorCode"))));
        for (JSONObject log : server.logs()) if (code.equals(log.optString("errorCode"))) return log;
        return null;
    }

    @Test
    public void eachOpenCallLoadsItsRegisteredPage() throws Exception {
        Runnable[] calls = {manager::openTask, manager::openMyTask, manager::releaseTask, manager::openMyReleaseTask};
        // Registration gives platform user 10001, so each page link carries uid=10001.
        String[] pages = {"/h5/mission?uid=10001", "/h5/my-mission?uid=10001", "/h5/order?uid=10001", "/h5/my-order?uid=10001"};
        for (int i = 0; i < calls.length; i++) {
            calls[i].run();
            assertEquals(server.baseUrl() + pages[i], shadowOf(open()).getLastLoadedUrl());
        }
        manager.openTaskDetails(server.baseUrl() + "/h5/order?id=7");
        WebView webView = open();
        assertEquals(server.baseUrl() + "/h5/order?id=7", shadowOf(webView).getLastLoadedUrl());

        View progress = page.get().findViewById(R.id.myProgressBar);
        // Progress below 100 shows the bar and 100 hides it.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, progress.getVisibility());

        Application app = RuntimeEnvironment.getApplication();
        // Started from an Application rather than an Activity, the intent must carry
        // FLAG_ACTIVITY_NEW_TASK.
        new MzqTaskManager(app).setAppId("demo-app").setAppSecret("demo-secret").setUserId("host-user-1").openTask();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MzqJtrwWebActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void pageUrlSetsTheStatusBar() throws Exception {
        // A statusBarColor parameter sets the bar color; hasHead=0 gives a white full-screen bar
        // with dark icons.
        manager.openTaskDetails(server.baseUrl() + "/h5/order?statusBarColor=#3F7BFF");
        open();
        assertEquals(Color.parseColor("#3F7BFF"), page.get().getWindow().getStatusBarColor());
        manager.openTaskDetails(server.baseUrl() + "/h5/order?hasHead=0");
        open();
        assertEquals(Color.WHITE, page.get().getWindow().getStatusBarColor());
        assertTrue((page.get().getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        assertTrue((page.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void backOtherSchemesAndLoadErrors() throws Exception {
        manager.openTask();
        WebView webView = open();
        String url = shadowOf(webView).getLastLoadedUrl();
        // A load error is logged with code 10003 and its description.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "host lookup", url);
        assertTrue(log("10003").getString("errorMsg").contains("host lookup"));

        shadowOf(webView).setCanGoBack(true);
        // Back goes back in the page history while it can, otherwise it finishes the activity.
        page.get().onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(page.get().isFinishing());
        shadowOf(webView).setCanGoBack(false);
        page.get().onBackPressed();
        assertTrue(page.get().isFinishing());

        Intent scan = new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://scanqrcode"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.tencent.mm";
        info.activityInfo.name = "Scanner";
        // With an app registered for the scheme, the client hands the URL to it and reports it
        // handled; an https URL stays in the web view.
        shadowOf(host.getPackageManager()).addResolveInfoForIntent(scan, info);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "weixin://scanqrcode"));
        assertEquals(Uri.parse("weixin://scanqrcode"), shadowOf(page.get()).getNextStartedActivity().getData());
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.org/a"));

    }

    @Test
    public void initErrorsShowAsToasts() throws Exception {
        // A wrong secret gives an unauthorized answer, shown as a toast with the server's message.
        manager.setAppSecret("wrong").openTask();
        Intent intent = shadowOf(host).getNextStartedActivity();
        Robolectric.buildActivity(MzqJtrwWebActivity.class, intent).setup();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Unauthorized", ShadowToast.getTextOfLatestToast());

        System.setProperty("mzq.api.url", "http://127.0.0.1:9");
        // The same intent with no server to reach gives a second toast in a different form.
        Robolectric.buildActivity(MzqJtrwWebActivity.class, intent).setup();
        waitFor(() -> ShadowToast.shownToastCount() > 1);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("-1-"));
    }

    @Test
    public void crashesAreReportedThenHandedOnAfterReopening() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        // A fresh reporter, so the handler it installs chains to the one set just above.
        CrashReporter.instance = new CrashReporter();
        try {
            for (int round = 1; round <= 2; round++) {
                manager.openTask();
                open();
                Throwable crash = new RuntimeException("outer", new IllegalStateException("inner cause " + round));
                // Each crash is reported with its root cause and device fields, then handed on
                // exactly once; the second round shows reopening neither loses nor doubles the
                // chain.
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
                assertEquals(round, handedOn.size());
                String report = server.logs().get(server.logs().size() - 1).getString("errorMsg");
                assertTrue(report.contains("inner cause " + round) && report.contains("versionCode=") && report.contains("MODEL="));
                // Destroying the page restores the earlier handler, so the next round wraps it
                // again.
                page.pause().stop().destroy();
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void withOrWithoutX5ThePlatformWebViewShowsThePage() throws Exception {
        // With either setting, the page here loads in the platform WebView.
        for (boolean x5 : new boolean[]{true, false}) {
            manager.enabledX5Core(x5).openTask();
            assertTrue(shadowOf(open()).getLastLoadedUrl().endsWith("/h5/mission?uid=10001"));
        }
    }

    @Test
    public void pageRequestDuringTheSdksOwnGetsItsOwnAnswer() throws Exception {
        // Denied so that registration's own permission request, code 100, is still showing while
        // the page asks.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(WRITE_EXTERNAL_STORAGE);
        UserInfo.getInstance().setUserId(host, "10001");
        manager.openTask();
        WebView webView = open();
        MzqJavascriptInterface bridge = (MzqJavascriptInterface) shadowOf(webView).getJavascriptInterface("mzqjtrw");
        bridge.requestPermission("camera", "onCam");
        // Android answers a request made while the SDK's own (100) shows with no permissions
        waitFor(() -> "onCam(\"0\")".equals(shadowOf(webView).getLastEvaluatedJavascript()));
        // Answering the SDK's request lets registration go ahead, giving one hit to user/save.
        page.get().onRequestPermissionsResult(100, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{0});
        waitFor(() -> server.hits("/api/gateway/user/save") == 1);
    }

    @Test
    public void closingOverlappingPagesGivesBackTheHandlerFromBefore() throws Exception {
        CrashReporter.instance = new CrashReporter();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        manager.openTask();
        open();
        ActivityController<MzqJtrwWebActivity> first = page;
        manager.openTaskDetails(server.baseUrl() + "/h5/order?id=7");
        open();
        // Closed in opening order, not reverse; the default handler must still end up as it was
        // before.
        first.pause().stop().destroy();
        page.pause().stop().destroy();
        assertSame(before, Thread.getDefaultUncaughtExceptionHandler());
    }
}
