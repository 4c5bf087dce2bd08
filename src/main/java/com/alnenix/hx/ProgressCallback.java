package com.alnenix.hx;

// SKELETON
public interface ProgressCallback {
}
