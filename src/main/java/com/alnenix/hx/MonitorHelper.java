/*
 * Turns a trial's task id and times, plus the current time, into JSON stored under one preferences
 * key; each save replaces the earlier record.
 */
package com.alnenix.hx;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the trial's try record, which AppMonitorService.onBind reads back to resume a task.
 */
public class MonitorHelper {
    public void saveTryRecord(Context context, String taskId, int taskTime, int totalTime) {
        try {
            JSONObject object = new JSONObject();
            object.put("taskId", taskId);
            // Wall-clock milliseconds at the moment of saving.
            object.put("addTime", System.currentTimeMillis());
            object.put("taskTime", taskTime);
            object.put("totalTime", totalTime);
            SharedPrefsStorage.putString(context, "mzq_task_try_recode", object.toString());
        } catch (JSONException e) {
            // On a JSON error nothing is written, so any earlier record stays.
            e.printStackTrace();
        }
    }
}
