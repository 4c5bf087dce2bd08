package com.alnenix.hx;

// SKELETON
public class DownloadQueue {
    public static void initialize() {
    }
}
