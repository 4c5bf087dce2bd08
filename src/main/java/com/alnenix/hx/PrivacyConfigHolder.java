/*
 * Static slot for the privacy config; null until something assigns it.
 */
package com.alnenix.hx;

import com.telsaria.jtrw.impl.MzqPrivacyConfig;

public class PrivacyConfigHolder {
    public static MzqPrivacyConfig config;
}
