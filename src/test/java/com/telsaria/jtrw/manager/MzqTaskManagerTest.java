/*
 * Drives the task manager's list loading against a fresh stub platform server for each test. A
 * manager is set up with app id, secret and host user id; the first load registers the user
 * through /api/gateway/user/save, stores the returned user id and page links in UserInfo, then
 * sends the list request. Answers come through the API callback as "code json" strings and are
 * collected with their threads, and await pumps the main looper until enough answers or failures
 * arrive. The SdkInitializer flags are cleared so each test registers afresh.
 */
package com.telsaria.jtrw.manager;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alnenix.hx.PermissionManager;
import com.alnenix.hx.SdkInitializer;
import com.sun.net.httpserver.HttpServer;
import com.telsaria.jtrw.mzqjtrw.impl.IApiDataCallBack;
import com.telsaria.jtrw.user.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class MzqTaskManagerTest {
    private PlatformServer server;
    private Activity host;
    private final List<String> answers = new CopyOnWriteArrayList<>();
    private final List<Thread> threads = new CopyOnWriteArrayList<>();
    private final List<Exception> failures = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start();
        System.setProperty("mzq.api.url", server.baseUrl());
        // Left set by an earlier test, these flags would make the manager skip registration.
        SdkInitializer.initedUser = SdkInitializer.initedTask = false;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MzqTaskManager manager(String secret, String userId) {
        MzqTaskManager manager = new MzqTaskManager(host);
        manager.setAppId("demo-app").setAppSecret(secret).setUserId(userId).setNickName("小明").agreePrivacyStrategy(true)
                .setApiDataCallBackListener(new IApiDataCallBack() {
                    public void onSuccess(int code, String json) {
                        threads.add(Thread.currentThread());
                        answers.add(code + " " + json);
                    }

                    public void onFailure(Exception exception, String message) {
                        failures.add(exception);
                    }
                });
        return manager;
    }

    private void await(int count) throws InterruptedException {
        // Fails after ten seconds; idling the main looper delivers answers posted there.
        for (long end = System.currentTimeMillis() + 10000; answers.size() + failures.size() < count; Thread.sleep(10)) {
            assertTrue("no answer", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Object result(int answer) throws Exception {
        // Skips the code and its space, which assumes a three-digit code such as "200 ".
        return new JSONObject(answers.get(answer).substring(4)).get("result");
    }

    private static String ids(Object result) throws Exception {
        // A list comes back either as an array or as a page object with records; records with ids
        // 101 and 104 give "101 104".
        JSONArray records = result instanceof JSONArray ? (JSONArray) result : ((JSONObject) result).getJSONArray("records");
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < records.length(); i++) ids.append(records.getJSONObject(i).getInt("id")).append(' ');
        return ids.toString().trim();
    }

    @Test
    public void firstLoadRegistersThenAnswersFilteredPage() throws Exception {
        MzqTaskManager manager = manager("demo-secret", "host-user-1");
        // Collection 1, sort style 2 and two per page give 101 and 104 on the first page, and page
        // 2 below gives the remaining 107.
        manager.setTaskCollectionId(1).setTaskSortStyle(2).setPageSize(2).loadTaskList();
        await(1);
        assertEquals("101 104", ids(result(0)));
        assertEquals(Looper.getMainLooper().getThread(), threads.get(0));
        // Registration stored the platform's user id, and the page links carry it.
        assertEquals("10001", UserInfo.getInstance().getUserId(host));
        assertTrue(UserInfo.getInstance().getDoTaskUrl(host).endsWith("/h5/mission?uid=10001"));
        assertTrue(UserInfo.getInstance().getMyOrderUrl(host).endsWith("/h5/my-order?uid=10001"));

        manager.setPage(2).loadTaskList();
        await(2);
        assertEquals("107", ids(result(1)));
        // One registration across both loads, so the second reused the stored identity.
        assertEquals(1, server.hits("/api/gateway/user/save"));
    }

    @Test
    public void otherListsCarryIdentityAndFilters() throws Exception {
        MzqTaskManager manager = manager("demo-secret", "host-user-1");
        manager.loadCollectionList();
        await(1);
        assertEquals("1 2 3", ids(result(0)));
        manager.loadApplyingTask();
        await(2);
        assertEquals("501 504", ids(result(1)));
        // With setRunInUiThread(false) the answer arrives on a thread other than the main one, as
        // checked below.
        manager.setRunInUiThread(false).setTaskSubmitStatus(2).loadMyTaskRecode();
        await(3);
        assertEquals("502", ids(result(2)));
        assertNotEquals(Looper.getMainLooper().getThread(), threads.get(2));
    }

    @Test
    public void wrongSecretIsAnsweredAsServerErrorAndUnreachableServerAsFailure() throws Exception {
        manager("wrong", "host-user-1").loadTaskList();
        await(1);
        // An HTTP error from the server reaches onSuccess with its code, not onFailure.
        assertTrue(answers.get(0), answers.get(0).startsWith("401 ") && answers.get(0).contains("appSecret is wrong"));
        // With nothing answering at this address the request fails outright, which goes to
        // onFailure.
        System.setProperty("mzq.api.url", "http://127.0.0.1:9");
        manager("demo-secret", "host-user-1").loadTaskList();
        await(2);
        assertEquals(1, failures.size());
    }

    @Test
    public void changedIdentityRegistersAgain() throws Exception {
        manager("demo-secret", "host-user-1").loadApplyingTask();
        await(1);
        // A different host user id makes the manager register again and receive a new platform id.
        manager("demo-secret", "host-user-2").loadApplyingTask();
        await(2);
        assertEquals("505", ids(result(1)));
        assertEquals("10002", UserInfo.getInstance().getUserId(host));
        assertEquals(2, server.hits("/api/gateway/user/save"));
    }

    @Test
    public void emptyAnswersAreLoggedWithEachRequestsCode() throws Exception {
        List<String> posted = new CopyOnWriteArrayList<>();
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers 200 with no body and records every posted body, the SDK's error logs included.
        empty.createContext("/", exchange -> {
            posted.add(new String(exchange.getRequestBody().readAllBytes()));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
        System.setProperty("mzq.api.url", "http://127.0.0.1:" + empty.getAddress().getPort());
        // A stored user id and the set flag skip registration, so the four list requests go
        // straight to this server.
        UserInfo.getInstance().setUserId(host, "10001");
        SdkInitializer.initedTask = true;
        MzqTaskManager manager = manager("demo-secret", "host-user-1");
        manager.loadCollectionList();
        manager.loadTaskList();
        manager.loadApplyingTask();
        manager.loadMyTaskRecode();
        await(4);
        // Waits for eight posts, the four list requests and the four error logs whose codes are
        // checked below.
        for (long end = System.currentTimeMillis() + 10000; posted.size() < 8 && System.currentTimeMillis() < end; ) Thread.sleep(10);
        empty.stop(0);
        for (String code : new String[]{"10004", "10005", "10006", "10007"}) {
            assertTrue(code, posted.toString().contains("\"errorCode\":\"" + code + "\""));
        }
    }

    @Test
    public void mzqIdStaysAndReleaseSilencesAnswers() throws Exception {
        MzqTaskManager manager = manager("demo-secret", "host-user-1");
        String id = manager.getMzqId();
        // The id has 32 characters and the same value comes back on a second call.
        assertEquals(32, id.length());
        assertEquals(id, manager.getMzqId());
        manager.loadCollectionList();
        await(1);
        manager.loadCollectionList();
        // Waits until the second answer is queued on the main looper but not yet delivered.
        for (long end = System.currentTimeMillis() + 10000; shadowOf(Looper.getMainLooper()).isIdle(); Thread.sleep(10)) {
            assertTrue(System.currentTimeMillis() < end);
        }
        // Released before the queued answer runs, so it is dropped and answers stays at one.
        manager.release();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, answers.size());
    }

    @Test
    public void releaseDuringAFailingRegistrationStillLogsIt() throws Exception {
        MzqTaskManager manager = manager("wrong", "host-user-1");
        manager.loadTaskList();
        // Released while registration is still running; its failure must still be logged from the
        // pool thread.
        manager.release();
        for (long end = System.currentTimeMillis() + 10000; server.logs().isEmpty(); Thread.sleep(10)) {
            assertTrue("the pool thread died", System.currentTimeMillis() < end);
        }
        // A failed registration is logged with this code.
        assertEquals("10001", server.logs().get(0).getString("errorCode"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answers.isEmpty());
    }

    @Test
    public void openCallsRefuseWithFirstMissingSetting() {
        MzqTaskManager manager = new MzqTaskManager(host);
        // Each open call checks the settings in order and toasts the first one missing: privacy
        // consent, app id, secret, then user id.
        manager.agreePrivacyStrategy(false).openTask();
        assertEquals("请先阅读并同意app隐私政策内容!", ShadowToast.getTextOfLatestToast());
        manager.agreePrivacyStrategy(true).openMyTask();
        assertEquals("未配置appId", ShadowToast.getTextOfLatestToast());
        manager.setAppId("demo-app").releaseTask();
        assertEquals("未配置appSecret", ShadowToast.getTextOfLatestToast());
        manager.setAppSecret("demo-secret").openMyReleaseTask();
        assertEquals("未配置userId", ShadowToast.getTextOfLatestToast());
        // None of the refused calls started a page.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void registrationWaitsForThePermissionTheHostForwards() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(WRITE_EXTERNAL_STORAGE);
        manager("demo-secret", "host-user-1").loadCollectionList();
        // Registration waits until the permission request is answered, so no registration hit has
        // reached the server yet.
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, shadowOf(host).getLastRequestedPermission().requestedPermissions);
        assertEquals(0, server.hits("/api/gateway/user/save"));
        // The host forwards a denial; registration still goes ahead and the list loads.
        PermissionManager.getInstance().onRequestPermissionsResult(100, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        await(1);
        assertEquals("1 2 3", ids(result(0)));
    }
}
