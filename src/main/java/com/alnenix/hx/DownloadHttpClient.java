package com.alnenix.hx;

// SKELETON
public class DownloadHttpClient {
}
