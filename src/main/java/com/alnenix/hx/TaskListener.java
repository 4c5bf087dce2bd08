package com.alnenix.hx;

/**
 * The request a task was started for.
 */
public interface TaskListener {
}
