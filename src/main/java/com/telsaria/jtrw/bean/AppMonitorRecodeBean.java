package com.telsaria.jtrw.bean;

/**
 * One monitored trial, as TimerHolder lists them.
 */
public class AppMonitorRecodeBean {
}
