/*
 * Static flag for whether the downloader is initialized; false until set.
 */
package com.alnenix.hx;

public class SdkState {
    public static boolean downloaderInitialized;
}
