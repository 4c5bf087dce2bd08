/*
 * Exercises the page's file download bridge end to end under Robolectric against a local stub
 * platform server. Each test opens the task web activity, takes the bridge the page registered,
 * starts downloads and pumps the main looper until the JavaScript callback reports a final status.
 * As the assertions use them, status "0" is progress, "1" success and "2" failure. The server
 * starts once for the class, and its base URL goes into mzq.api.url before any activity is built.
 */
package com.alnenix.hx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.telsaria.jtrw.mzqjtrw.activity.MzqJtrwWebActivity;
import com.telsaria.jtrw.mzqjtrw.manager.MzqJavascriptInterface;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    static PlatformServer server;
    WebView web;

    @BeforeClass
    public static void startServer() throws Exception {
        server = PlatformServer.start();
        // Set before any activity starts, so the SDK's calls reach the stub server.
        System.setProperty("mzq.api.url", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Opens the task page (it sets the downloader up) and gives its registered bridge. */
    MzqJavascriptInterface open() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Cleared so each opened activity sets the downloader up again, including its cleanup of
        // old records.
        SdkState.downloaderInitialized = false;
        MzqJtrwWebActivity activity = Robolectric.buildActivity(MzqJtrwWebActivity.class).setup().get();
        // The web view wrapper is held in a private field, so it is read by reflection.
        Field field = MzqJtrwWebActivity.class.getDeclaredField("iWebView");
        field.setAccessible(true);
        web = ((SystemWebView) field.get(activity)).webView;
        return (MzqJavascriptInterface) shadowOf(web).getJavascriptInterface("mzqjtrw");
    }

    /** Runs main-thread work until the page's callback gets an end status; all it got, in order. */
    List<JSONObject> callbacks() throws Exception {
        List<JSONObject> got = new ArrayList<>();
        String seen = null;
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            // An idle looper means nothing has been posted yet, so the loop sleeps briefly instead
            // of spinning until the deadline.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
                continue;
            }
            shadowOf(Looper.getMainLooper()).runOneTask();
            String js = shadowOf(web).getLastEvaluatedJavascript();
            // Compared by reference, so a new evaluation with the same text as the last still
            // counts as a new callback, while reading the same one again does not.
            if (js != null && js != seen) {
                seen = js;
                assertTrue(js.startsWith("onDl("));
                // Strips "onDl(" and the closing parenthesis; the argument is a JSON string
                // literal holding the object's text, so the tokenizer unquotes it first. For
                // onDl("{\"status\":\"0\"}") this yields {"status":"0"}.
                got.add(new JSONObject((String) new JSONTokener(js.substring(5, js.length() - 1)).nextValue()));
                // Any status other than "0" ends the download, so the returned list ends with its
                // final callback.
                if (!"0".equals(got.get(got.size() - 1).getString("status"))) return got;
            }
        }
        throw new AssertionError("no end callback: " + got);
    }

    JSONObject end() throws Exception {
        List<JSONObject> got = callbacks();
        return got.get(got.size() - 1);
    }

    @Test
    public void downloadsOncePerUrlAndDropsItsRecord() throws Exception {
        MzqJavascriptInterface bridge = open();
        String url = server.baseUrl() + "/files/task-pack.bin";
        byte[] served = Files.readAllBytes(new File("stubs/data/files/task-pack.bin").toPath());
        // Two requests for the same URL before the looper runs; the single server hit checked
        // below shows the second joined the first.
        bridge.downloadFile(url, "onDl");
        bridge.downloadFile(url, "onDl");
        List<JSONObject> got = callbacks();
        assertEquals("0", got.get(0).getString("status"));
        assertEquals(served.length, got.get(0).getLong("totalProgress"));
        JSONObject end = got.get(got.size() - 1);
        assertEquals("1", end.getString("status"));
        assertArrayEquals(served, Files.readAllBytes(new File(end.getString("filePath")).toPath()));
        assertEquals(1, server.hits("/files/task-pack.bin"));
        // A finished download removes its record, so no path of any age remains.
        assertTrue(DownloadConfig.instance.dbHelper.getPathsBefore(Long.MAX_VALUE).isEmpty());

        // A later request for the same URL downloads again, since the finished one is no longer
        // running.
        bridge.downloadFile(url, "onDl");
        assertEquals("1", end().getString("status"));
        assertEquals(2, server.hits("/files/task-pack.bin"));
    }

    @Test
    public void httpErrorAndBrokenConnectionFail() throws Exception {
        MzqJavascriptInterface bridge = open();
        bridge.downloadFile(server.baseUrl() + "/files/missing.bin", "onDl");
        JSONObject end = end();
        assertEquals("2", end.getString("status"));
        assertTrue(end.getString("errorMsg"), end.getString("errorMsg").contains("404"));
        // A failed task leaves the registry.
        assertTrue(TaskRegistry.getInstance().tasks.isEmpty());

        HttpServer cut = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cut.createContext("/", exchange -> {
            // Announces 1000 bytes but sends 10 and closes, so the client sees a broken stream.
            exchange.sendResponseHeaders(200, 1000);
            exchange.getResponseBody().write(new byte[10]);
            exchange.close();
        });
        cut.start();
        bridge.downloadFile("http://127.0.0.1:" + cut.getAddress().getPort() + "/cut.bin", "onDl");
        assertEquals("2", end().getString("status"));
        cut.stop(0);
        // the unfinished file keeps its record
        assertEquals(1, DownloadConfig.instance.dbHelper.getPathsBefore(Long.MAX_VALUE).size());
        assertTrue(TaskRegistry.getInstance().tasks.isEmpty());
    }

    @Test
    public void setupCleansOldUnfinishedDownloads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File old = new File(app.getFilesDir(), "old.part");
        File recent = new File(app.getFilesDir(), "recent.part");
        assertTrue(old.createNewFile() && recent.createNewFile());
        DownloadDbHelper db = new DownloadDbHelper(app);
        // Dated 31 days back, so it falls before setup's cutoff, while the record dated now does
        // not, as the assertions require.
        db.insert("http://a/old", old.getPath(), System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000);
        db.insert("http://a/recent", recent.getPath(), System.currentTimeMillis());
        open();
        long deadline = System.currentTimeMillis() + 10000;
        while (old.exists() && System.currentTimeMillis() < deadline) Thread.sleep(10);
        assertFalse(old.exists());
        assertTrue(recent.exists());
        assertEquals(List.of(recent.getPath()), db.getPathsBefore(Long.MAX_VALUE));
    }
}
