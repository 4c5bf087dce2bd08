/*
 * Drives MzqTaskManager under Robolectric against a local PlatformServer and prints each answer
 * the SDK delivers. The server's address reaches the SDK through the "mzq.api.url" property, and
 * the manager is then configured with app credentials, a user and a data callback. The four load
 * calls run one after another. A shared counter, raised by every success or failure callback, lets
 * await hold each step until that call's answer has arrived, while the main looper is idled so
 * posted callbacks get delivered.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.telsaria.jtrw.manager.MzqTaskManager;
import com.telsaria.jtrw.mzqjtrw.impl.IApiDataCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import stubserver.PlatformServer;

/**
 * A host app's part, under Robolectric: configure MzqTaskManager, load the four lists and print
 * what arrives. The platform's server is the stand-in in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /**
     * Total answers received so far, from either callback; await compares it with the number of
     * loads issued.
     */
    private final AtomicInteger answers = new AtomicInteger();

    @Test
    public void run() throws Exception {
        PlatformServer server = PlatformServer.start();
        // Set before the manager makes any request, since ApiUrl.build reads this property each
        // time it builds an address.
        System.setProperty("mzq.api.url", server.baseUrl());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The SDK asks for this permission on its first load; this host holds it.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        MzqTaskManager manager = new MzqTaskManager(activity);
        manager.setAppId("demo-app").setAppSecret("demo-secret").setUserId("host-user-1")
                .setNickName("小明").agreePrivacyStrategy(true)
                .setApiDataCallBackListener(new IApiDataCallBack() {
                    @Override
                    public void onSuccess(int code, String json) {
                        System.out.println("onSuccess " + code + ": " + json);
                        answers.incrementAndGet();
                    }

                    @Override
                    public void onFailure(Exception exception, String message) {
                        System.out.println("onFailure " + exception);
                        answers.incrementAndGet();
                    }
                });

        System.out.println("loadTaskList");
        manager.loadTaskList();
        // The counts are cumulative: after the second load, await waits for two answers in total,
        // not two more.
        await(1);
        System.out.println("loadCollectionList");
        manager.loadCollectionList();
        await(2);
        System.out.println("loadApplyingTask");
        manager.loadApplyingTask();
        await(3);
        System.out.println("loadMyTaskRecode");
        manager.loadMyTaskRecode();
        await(4);
        System.out.println("getMzqId: " + manager.getMzqId());
        manager.release();
        server.stop();
    }

    private void await(int count) throws InterruptedException {
        // Gives up after 15 s without failing, so a load that never answers lets the run continue
        // to the next step.
        for (long end = System.currentTimeMillis() + 15000; answers.get() < count && System.currentTimeMillis() < end; ) {
            // Runs the tasks queued on the main looper; without this, callbacks posted there would
            // stay pending while the test thread waits.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
