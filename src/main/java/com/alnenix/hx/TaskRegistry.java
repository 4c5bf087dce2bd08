/*
 * Process-wide singleton mapping task id to DownloadTask; ConcurrentHashMap lets several threads
 * update it at once.
 */
package com.alnenix.hx;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The downloads under way, by task id.
 */
public class TaskRegistry {
    private static final TaskRegistry instance = new TaskRegistry();
    public final Map<Integer, DownloadTask> tasks = new ConcurrentHashMap<>();

    public static TaskRegistry getInstance() {
        return instance;
    }
}
