package com.alnenix.hx;

// SKELETON
public class CleanupTask implements Runnable {
    public CleanupTask(int days) {
    }

    @Override
    public void run() {
    }
}
