package com.telsaria.jtrw.bean;

/**
 * The registered user, as user/save answers it.
 */
public class TaskInfo {
    public String id;
}
