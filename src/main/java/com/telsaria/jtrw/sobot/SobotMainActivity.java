package com.telsaria.jtrw.sobot;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alnenix.hx.BaseActivity;
import com.alnenix.hx.CameraChoiceListener;
import com.alnenix.hx.FilePickerCancelListener;
import com.telsaria.jtrw.mzqjtrw.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Shows the page named by the intent's "url"; when the page asks for a file the user picks an
 * image from the album, which the page gets back as a compressed JPEG.
 */
public class SobotMainActivity extends BaseActivity {
    public String imagePath;
    public ValueCallback<Uri> uploadMessage;
    public ValueCallback<Uri[]> uploadMessageAboveL;
    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sobot_activity_main);
        webView = findViewById(R.id.sobot_webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            // The one-file form, called by older web views.
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                uploadMessage = valueCallback;
                showChooseDialog();
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
                uploadMessageAboveL = filePathCallback;
                showChooseDialog();
                return true;
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    private void showChooseDialog() {
        // Not cancelable: only a choice or the cancel button closes it, so the page always gets an answer.
        new AlertDialog.Builder(this)
                .setItems(new String[]{"相册"}, new CameraChoiceListener(this))
                .setNegativeButton("取消", new FilePickerCancelListener(this))
                .setCancelable(false)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 2) {
            return;
        }
        // A cancelled pick, no image or a failed compression all give the page an empty answer.
        Uri result = null;
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            result = compressImage(data.getData());
        }
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(result != null ? result : Uri.EMPTY);
            uploadMessage = null;
        }
        if (uploadMessageAboveL != null) {
            uploadMessageAboveL.onReceiveValue(result != null ? new Uri[]{result} : new Uri[]{});
            uploadMessageAboveL = null;
        }
    }

    /**
     * Writes the picked image to imagePath as a JPEG; null when it cannot be read or written.
     */
    private Uri compressImage(Uri picked) {
        try (InputStream in = getContentResolver().openInputStream(picked)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                return null;
            }
            File file = new File(imagePath);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            return Uri.fromFile(file);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
