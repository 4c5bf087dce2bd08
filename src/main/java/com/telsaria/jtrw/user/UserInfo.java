/*
 * Stores the host's settings, the registered user's ids, nickname, avatar and page links as
 * strings in the SDK preferences, each under its own key, through the get and put helpers. A key
 * that was never written reads back as the empty string. The foreground-service flag is the only
 * value kept in a field, so it lives only in memory, unlike every preference value. Every getter
 * and setter for a stored value takes a Context because storage goes through SharedPrefsStorage.
 */
package com.telsaria.jtrw.user;

import android.content.Context;

import com.alnenix.hx.SharedPrefsStorage;

/**
 * The host's settings and the registered user, kept in the SDK's preferences.
 */
public class UserInfo {
    /**
     * Created eagerly when the class loads; getInstance always returns this same object.
     */
    private static final UserInfo instance = new UserInfo();
    /**
     * Not persisted, so it starts as false in each new process whatever was set before.
     */
    private boolean enabledForegroundService;

    public static UserInfo getInstance() {
        return instance;
    }

    /**
     * An absent key gives "" rather than null, so callers test for emptiness, not for null.
     */
    private static String get(Context context, String key) {
        return SharedPrefsStorage.getString(context, key, "");
    }

    private static void put(Context context, String key, String value) {
        SharedPrefsStorage.putString(context, key, value);
    }

    public String getAppId(Context context) { return get(context, "mzq_app_id"); }

    public void setAppId(Context context, String value) { put(context, "mzq_app_id", value); }

    public String getAppSecret(Context context) { return get(context, "mzq_app_secret"); }

    public void setAppSecret(Context context, String value) { put(context, "mzq_app_secret", value); }

    public String getThirdUserId(Context context) { return get(context, "mzq_third_user_id"); }

    public void setThirdUserId(Context context, String value) { put(context, "mzq_third_user_id", value); }

    public String getUserId(Context context) { return get(context, "mzq_user_id"); }

    public void setUserId(Context context, String value) { put(context, "mzq_user_id", value); }

    public String getDoTaskUrl(Context context) { return get(context, "mzq_do_task_url"); }

    public void setDoTaskUrl(Context context, String value) { put(context, "mzq_do_task_url", value); }

    public String getPublicTaskUrl(Context context) { return get(context, "mzq_public_task_url"); }

    public void setPublicTaskUrl(Context context, String value) { put(context, "mzq_public_task_url", value); }

    public String getMyOrderUrl(Context context) { return get(context, "mzq_my_order_url"); }

    public void setMyOrderUrl(Context context, String value) { put(context, "mzq_my_order_url", value); }

    public String getMyMissionUrl(Context context) { return get(context, "mzq_my_mission_url"); }

    public void setMyMissionUrl(Context context, String value) { put(context, "mzq_my_mission_url", value); }

    public String getNickName(Context context) { return get(context, "mzq_nick_name"); }

    public void setNickName(Context context, String value) { put(context, "mzq_nick_name", value); }

    public String getHeadPortrait(Context context) { return get(context, "mzq_head_portrait"); }

    public void setHeadPortrait(Context context, String value) { put(context, "mzq_head_portrait", value); }

    public String getOaId(Context context) { return get(context, "mzq_oa_id"); }

    public void setOaId(Context context, String value) { put(context, "mzq_oa_id", value); }

    public String getGaId(Context context) { return get(context, "mzq_ga_id"); }

    public void setGaId(Context context, String value) { put(context, "mzq_ga_id", value); }

    /**
     * Only a setter exists in this class for this key.
     */
    public void setWxAppId(Context context, String value) { put(context, "mzq_wx_app_id", value); }

    public void setAgreePrivacyStrategy(Context context, boolean agree) {
        // Stored as the text "true" or "false" because this store keeps only strings.
        put(context, "mzq_agree_privacy", String.valueOf(agree));
    }

    public boolean getEnabledForegroundService() { return enabledForegroundService; }

    public void setEnabledForegroundService(boolean enabled) { this.enabledForegroundService = enabled; }
}
