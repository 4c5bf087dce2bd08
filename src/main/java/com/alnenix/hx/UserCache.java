/*
 * Empties the user id and four task page URLs in UserInfo, then the stored task info; empty
 * strings, not removal, mark them unset.
 */
package com.alnenix.hx;

import android.content.Context;

import com.telsaria.jtrw.user.UserInfo;

/**
 * Forgets the registered user, so the next load registers again.
 */
public class UserCache {

    public static void clear(Context context) {
        UserInfo userInfo = UserInfo.getInstance();
        userInfo.setUserId(context, "");
        userInfo.setDoTaskUrl(context, "");
        userInfo.setPublicTaskUrl(context, "");
        userInfo.setMyOrderUrl(context, "");
        userInfo.setMyMissionUrl(context, "");
        SharedPrefsStorage.putString(context, "mzq_task_info", "");
    }
}
