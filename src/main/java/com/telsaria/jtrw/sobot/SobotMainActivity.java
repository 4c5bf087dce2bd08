package com.telsaria.jtrw.sobot;

import android.net.Uri;
import android.webkit.ValueCallback;

import com.alnenix.hx.BaseActivity;

// SKELETON
public class SobotMainActivity extends BaseActivity {
    public String imagePath;
    public ValueCallback<Uri> uploadMessage;
    public ValueCallback<Uri[]> uploadMessageAboveL;
}
