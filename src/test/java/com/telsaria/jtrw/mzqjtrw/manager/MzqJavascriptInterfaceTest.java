/*
 * Robolectric tests drive the JavaScript bridge that the web activity registers on its WebView
 * under the name "mzqjtrw", against a local PlatformServer whose base URL goes into a system
 * property. setUp starts the server, grants storage permission, sets a user id, opens the activity
 * on the server's mission page and takes the bridge from the WebView's shadow; tearDown stops the
 * server. Bridge methods answer by evaluating a JavaScript callback, so results are read through
 * page(), which pumps the main looper until the named callback shows up. Trial and screenshot
 * tests follow intents, bound connections and the unbind broadcast on the local broadcast manager.
 */
package com.telsaria.jtrw.mzqjtrw.manager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telsaria.jtrw.mzqjtrw.R;
import com.telsaria.jtrw.mzqjtrw.activity.MzqJtrwWebActivity;
import com.telsaria.jtrw.mzqjtrw.service.AppMonitorService;
import com.telsaria.jtrw.mzqjtrw.service.ScreenShotHelperService;
import com.telsaria.jtrw.user.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import stubserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class MzqJavascriptInterfaceTest {
    PlatformServer server;
    Application app = RuntimeEnvironment.getApplication();
    ShadowApplication shadowApp = shadowOf(app);
    MzqJtrwWebActivity activity;
    WebView webView;
    MzqJavascriptInterface bridge;

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start();
        // Set before the activity is built, so the server address is already in place when the
        // activity and its bridge come up.
        System.setProperty("mzq.api.url", server.baseUrl());
        // Granted up front: the save tests below expect an image to be stored without answering
        // any permission request.
        shadowApp.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserInfo.getInstance().setUserId(app, "10001");
        Intent intent = new Intent(app, MzqJtrwWebActivity.class).putExtra("url", server.baseUrl() + "/h5/mission");
        activity = Robolectric.buildActivity(MzqJtrwWebActivity.class, intent).setup().get();
        // The WebView must be the first child of the fl_web frame; if the layout put another view
        // there first, this cast would throw.
        webView = (WebView) ((FrameLayout) activity.findViewById(R.id.fl_web)).getChildAt(0);
        // Cast to the concrete bridge type so the tests can read its permissionName and
        // permissionFun fields.
        bridge = (MzqJavascriptInterface) shadowOf(webView).getJavascriptInterface("mzqjtrw");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** What the page's callback got last, waiting for work on other threads. */
    private String page(String call) throws InterruptedException {
        // Waits at most 10000 ms. Each pass runs pending main-thread work and sleeps 20 ms so that
        // downloads on other threads can post their results. On timeout it returns whatever script
        // came last, so the assertion shows what arrived instead.
        long end = System.currentTimeMillis() + 10000;
        String js;
        // String.valueOf turns a missing script into "null", so startsWith never sees null.
        while (!(js = String.valueOf(shadowOf(webView).getLastEvaluatedJavascript())).startsWith(call)
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return js;
    }

    /**
     * Sends the same action and unBindService extra that the monitor service's action button
     * broadcasts. Idling the main looper then delivers it to receivers registered with
     * LocalBroadcastManager.
     */
    private void unbindBroadcast() {
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("com.telsaria.jtrw.mzqjtrw.activity.MzqMsgReceiver").putExtra("unBindService", true));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savesImageToGallery() throws Exception {
        // Success reaches the page as the argument "1". The saved image is then read back from the
        // first media row, and 24 is the width the test expects of the server's qrcode.png.
        bridge.saveImage(server.baseUrl() + "/files/qrcode.png", "onSaved");
        assertEquals("onSaved(\"1\")", page("onSaved"));
        assertEquals("图片已保存至相册", ShadowToast.getTextOfLatestToast());
        Uri saved = Uri.parse("content://media/external/images/media/1");
        assertEquals(24, BitmapFactory.decodeStream(app.getContentResolver().openInputStream(saved)).getWidth());
    }

    @Test
    public void imageThatCannotBeLoadedReachesPageAsError() throws Exception {
        // A file the server does not have: the failure text takes the place of "1" in the
        // callback, the same text is toasted, and no row is inserted into the content resolver.
        bridge.saveImage(server.baseUrl() + "/files/none.png", "onSaved");
        assertEquals("onSaved(\"图片加载失败\")", page("onSaved"));
        assertEquals("图片加载失败", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
    }

    @Test
    public void savesQrCodeThenOpensWeChatScanner() throws Exception {
        // After saving, the bridge is expected to start an activity in the package com.tencent.mm
        // with the scanner-shortcut extra set.
        bridge.saveEwmImage(server.baseUrl() + "/files/qrcode.png", "onQr");
        assertEquals("onQr(\"1\")", page("onQr"));
        Intent scan = shadowApp.getNextStartedActivity();
        assertEquals("com.tencent.mm", scan.getComponent().getPackageName());
        assertTrue(scan.getBooleanExtra("LauncherUI.From.Scaner.Shortcut", false));
    }

    @Test
    public void permissionDeniedThenGranted() throws Exception {
        // "camera" must map to the CAMERA permission. The denial is fed back under request code
        // 101 and answers "0". Afterwards permissionName still holds the name that was asked for.
        bridge.requestPermission("camera", "onPerm");
        // Runs any work the bridge posted to the main thread before the last permission request is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(asked));
        activity.onRequestPermissionsResult(101, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("onPerm(\"0\")", page("onPerm"));
        assertEquals("camera", bridge.permissionName);

        // With CAMERA already granted the answer is "1" and permissionFun is null afterwards. An
        // empty permission name answers "0".
        shadowApp.grantPermissions(Manifest.permission.CAMERA);
        bridge.requestPermission("camera", "onPerm2");
        assertEquals("onPerm2(\"1\")", page("onPerm2"));
        assertNull(bridge.permissionFun);
        bridge.requestPermission("", "onNone");
        assertEquals("onNone(\"0\")", page("onNone"));
    }

    @Test
    public void trialOpensAppBindsMonitorOffersWayBackAtTimeLimitUntilUnbound() throws Exception {
        // First call: no launcher activity for the package exists yet, so the expected result is
        // the install toast and no started service.
        bridge.openTryApp("com.example.game", "t1", 30, "试玩", "完成", 3000L, true, false);
        assertEquals("请先安装应用", ShadowToast.getTextOfLatestToast());
        assertNull(shadowApp.getNextStartedService());

        ComponentName game = new ComponentName("com.example.game", "com.example.game.Main");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // Registers a MAIN/LAUNCHER activity for the package so that the second call can resolve
        // and start it.
        pm.addActivityIfNotPresent(game);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(game, filter);
        bridge.openTryApp("com.example.game", "t1", 30, "试玩", "完成", 3000L, true, false);
        assertEquals(game, shadowApp.getNextStartedActivity().getComponent());
        // Each extra on the bind intent mirrors one argument of openTryApp: time 30, timeOut 3000,
        // showFloat true and tryReocde false.
        Intent bound = shadowApp.getNextStartedService();
        assertEquals(AppMonitorService.class.getName(), bound.getComponent().getClassName());
        assertEquals("com.example.game", bound.getStringExtra("packagename"));
        assertEquals("t1", bound.getStringExtra("taskid"));
        assertEquals(30, bound.getIntExtra("time", 0));
        assertEquals("试玩", bound.getStringExtra("title"));
        assertEquals("完成", bound.getStringExtra("finishTitle"));
        assertEquals(3000L, bound.getLongExtra("timeOut", 0));
        assertTrue(bound.getBooleanExtra("showFloat", false));
        assertFalse(bound.getBooleanExtra("tryReocde", true));
        ServiceConnection connection = shadowApp.getBoundServiceConnections().get(0);
        // Overlay permission lets the service create its float window. Without it, floatWindow
        // stays null.
        ShadowSettings.setCanDrawOverlays(true);
        // The recorded bind does not run the service here, so an instance is built from the same
        // intent and bound by hand.
        AppMonitorService trial = Robolectric.buildService(AppMonitorService.class, bound).create().get();
        trial.onBind(bound);
        // Four seconds of looper time pass the 3000 ms timeOut given above, by which point the
        // action view is expected to be visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, trial.floatWindow.actionView.getVisibility());
        trial.onDestroy();

        // The broadcast must make the activity unbind exactly the connection recorded earlier,
        // leaving none bound.
        unbindBroadcast();
        assertEquals(Arrays.asList(connection), shadowApp.getUnboundServiceConnections());
        assertTrue(shadowApp.getBoundServiceConnections().isEmpty());
    }

    @Test
    public void screenShotHelperShowsLatestTitleAndStopsOnUnbind() throws Exception {
        // Each call starts ScreenShotHelperService with the title as an extra. The second call's
        // intent is delivered as start id 2 to the same service instance.
        bridge.openScreenShotHelper("截图上传");
        Intent started = shadowApp.getNextStartedService();
        assertEquals(ScreenShotHelperService.class.getName(), started.getComponent().getClassName());
        assertEquals("截图上传", started.getStringExtra("title"));
        ShadowSettings.setCanDrawOverlays(true);
        ServiceController<ScreenShotHelperService> helper = Robolectric.buildService(ScreenShotHelperService.class, started).create().startCommand(0, 1);
        bridge.openScreenShotHelper("第二个任务");
        helper.withIntent(shadowApp.getNextStartedService()).startCommand(0, 2);
        TextView title = (TextView) helper.get().floatWindow.rootView;
        // The new title appears asynchronously. The loop allows up to 5 s, advancing the looper 20
        // ms per pass and failing with "title kept" if the first title stays.
        for (long end = System.currentTimeMillis() + 5000; !"第二个任务".contentEquals(title.getText()); Thread.sleep(20)) {
            assertTrue("title kept", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        helper.destroy();

        // On unbind, the helper service is expected to be stopped rather than unbound.
        unbindBroadcast();
        assertEquals(ScreenShotHelperService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
    }
}
