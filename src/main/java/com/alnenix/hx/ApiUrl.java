package com.alnenix.hx;

import com.telsaria.jtrw.global.Config;

/**
 * Builds the platform's API address. The system property "mzq.api.url" points it at another
 * server (a test or a local stand-in); without it the address follows Config.ENV.
 */
public class ApiUrl {

    public static String build(String path) {
        String base = System.getProperty("mzq.api.url");
        if (!CommonUtils.isNotEmpty(base)) {
            if (Config.ENV == 3) {
                base = "https://sdk-preview-api.example";
            } else if (Config.ENV == 4) {
                base = "http://sdk-preview-api.example";
            } else {
                base = "https://sdk-api.example";
            }
        }
        return base + path;
    }
}
