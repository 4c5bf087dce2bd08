/*
 * Five states a task can be in, from queued to failed.
 */
package com.alnenix.hx;

public enum TaskState {
    QUEUED, RUNNING, COMPLETED, CANCELLED, FAILED
}
