/*
 * Robolectric tests for SobotMainActivity's file upload. The activity opens with a URL, and a
 * page's file request is simulated through the chrome client's onShowFileChooser, which shows a
 * dialog whose first item is the album. Choosing it asks for storage permission under request code
 * 123; on a grant it launches ACTION_PICK under request code 2, and the picked image comes back
 * compressed to a JPEG at imagePath. Every callback value is collected in answers as text, so an
 * empty answer shows as "[]".
 */
package com.telsaria.jtrw.sobot;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.telsaria.jtrw.mzqjtrw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SobotMainActivityTest {
    private final SobotMainActivity activity = Robolectric.buildActivity(SobotMainActivity.class,
            new Intent().putExtra("url", "http://127.0.0.1/upload")).setup().get();
    private final WebView webView = activity.findViewById(R.id.sobot_webview);
    private final List<String> answers = new ArrayList<>();

    /** The page asks for files; the dialog it gets. */
    private AlertDialog pageAsks() {
        // No chooser params are passed. The callback records the URI array through
        // Arrays.toString.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView,
                uris -> answers.add(Arrays.toString(uris)), null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Item 0 is the album. Robolectric records the permission request as an activity started for
     * result, which is why it is read from there.
     */
    private IntentForResult pickAlbum(AlertDialog dialog) {
        shadowOf(dialog).clickOnItem(0);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * Checks that the request used code 123, then answers it with the given result for the storage
     * permission.
     */
    private void permissionAnswer(IntentForResult request, int result) {
        assertEquals(123, request.requestCode);
        activity.onRequestPermissionsResult(123, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{result});
    }

    @Test
    public void pageLoadsAndAsksWithDialog() {
        assertEquals("http://127.0.0.1/upload", shadowOf(webView).getLastLoadedUrl());
        AlertDialog dialog = pageAsks();
        assertTrue(dialog.isShowing());
        assertEquals("相册", shadowOf(dialog).getItems()[0]);
    }

    @Test
    public void albumPickAfterGrantGivesCompressedJpeg() throws Exception {
        permissionAnswer(pickAlbum(pageAsks()), PackageManager.PERMISSION_GRANTED);
        // After the grant, the next started-for-result activity is the picker itself.
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // A 40×30 PNG in the cache dir plays the picked image. The answer must be the file URI of
        // a JPEG at imagePath, not the PNG.
        File png = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        File jpeg = new File(activity.imagePath);
        assertEquals(List.of("[" + Uri.fromFile(jpeg) + "]"), answers);
        byte[] bytes = Files.readAllBytes(jpeg.toPath());
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(bytes, 2)); // JPEG's start
    }

    @Test
    public void cancelDenialAndEmptyPickAnswerEmpty() throws Exception {
        // The one-file form: older web views call openFileChooser, which is not an API method.
        WebChromeClient client = shadowOf(webView).getWebChromeClient();
        // getMethod sees only public methods. setAccessible is still needed when the client's
        // class itself is not public.
        Method open = client.getClass().getMethod("openFileChooser", ValueCallback.class, String.class, String.class);
        open.setAccessible(true);
        open.invoke(client, (ValueCallback<Uri>) uri -> answers.add("one:" + uri), "image/*", "");
        // Cancelling the dialog answers the one-file callback with a URI that prints as empty,
        // which gives "one:".
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Lets the cancel handling posted to the main thread run before the next request.
        shadowOf(Looper.getMainLooper()).idle();
        permissionAnswer(pickAlbum(pageAsks()), PackageManager.PERMISSION_DENIED);
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // With the permission granted, the album goes straight to the picker. A cancelled pick
        // with no data answers "[]", as the denial did.
        IntentForResult pick = pickAlbum(pageAsks());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("one:", "[]", "[]"), answers);
    }
}
