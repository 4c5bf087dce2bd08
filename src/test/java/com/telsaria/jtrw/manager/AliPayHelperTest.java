/*
 * Checks the payment helper's callbacks against the test's PayTask class, whose static
 * resultStatus sets the answer every payment gets and which the @After method puts back to "6001".
 * Each callback records its name and whether it ran off the main looper, so a list comparison
 * checks both order and thread. Payments are pumped by idling the main looper until enough calls
 * arrive or five seconds pass.
 */
package com.telsaria.jtrw.manager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.telsaria.jtrw.impl.PayResultCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AliPayHelperTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private final PayResultCallback callback = new PayResultCallback() {
        public void postPayStart() { add("start"); }
        public void postPayFinish() { add("finish"); }
        public void postPayError(String status, String memo) { add(status + " " + memo); }
    };

    private void add(String call) {
        // Tags calls made on another thread, so assertions on plain names also prove each call
        // came on the main thread.
        calls.add(call + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off UI thread"));
    }

    private void payUntil(int count) throws InterruptedException {
        AliPayHelper.doPay(activity, "order", callback);
        long end = System.currentTimeMillis() + 5000;
        while (calls.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            // Delivers results the helper posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @After
    public void unpaid() {
        PayTask.resultStatus = "6001";
    }

    @Test
    public void payReportsStandInsUnpaidAnswerAndEmptyOrderNothing() throws Exception {
        // The empty order gives no calls: only the two from the payment in payUntil appear below.
        AliPayHelper.doPay(activity, "", callback);
        payUntil(2);
        assertEquals(List.of("start", "6001 用户中途取消"), calls);
    }

    @Test
    public void paidOrderFinishes() throws Exception {
        PayTask.resultStatus = "9000";
        payUntil(2);
        assertEquals(List.of("start", "finish"), calls);
    }

    @Test
    public void authGivesJsonOnItsOwnThread() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        String[] json = new String[1];
        // The auth result is awaited on a latch rather than by pumping the looper, since it
        // arrives on a worker thread.
        AliPayHelper.doAuth(activity, "auth", result -> {
            json[0] = result;
            add("auth");
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("auth off UI thread", calls.get(0));
        JSONObject object = new JSONObject(json[0]);
        assertEquals("6001", object.getString("resultStatus"));
        assertEquals("用户中途取消", object.getString("memo"));
    }
}
