/*
 * Reads and writes strings in one private preferences file, reached through the application
 * context so every caller's context lands on the same file.
 */
package com.alnenix.hx;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsStorage {

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("mzq_task_sdk", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply writes to disk in the background, but getString sees the new value at once.
        prefs(context).edit().putString(key, value).apply();
    }
}
