/*
 * Builds the registration's device fields as JSON text: install id, package name, brand, model, OS
 * release, API level and the user's gaId. If a put throws, the error is printed and the fields
 * added before it are still returned.
 */
package com.alnenix.hx;

import android.content.Context;
import android.os.Build;

import com.telsaria.jtrw.user.UserInfo;

import org.json.JSONObject;

/**
 * The device fields sent with the registration.
 */
public class DeviceInfo {

    public static String getParamsJson(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("mzqId", CommonUtils.getMzqId(context));
            json.put("packageName", context.getPackageName());
            json.put("brand", Build.BRAND);
            json.put("model", Build.MODEL);
            json.put("osVersion", Build.VERSION.RELEASE);
            json.put("sdkInt", Build.VERSION.SDK_INT);
            json.put("gaId", UserInfo.getInstance().getGaId(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
