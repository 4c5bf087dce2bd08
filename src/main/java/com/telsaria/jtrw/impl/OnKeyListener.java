/*
 * Key events forwarded from the web view; true marks the key consumed.
 */
package com.telsaria.jtrw.impl;

import android.view.KeyEvent;
import android.view.View;

public interface OnKeyListener {
    boolean onKeyDown(View v, int keyCode, KeyEvent event);
}
