/*
 * Told where an image was saved, or why saving failed.
 */
package com.telsaria.jtrw.impl;

public interface OnSaveImageListener {
    void onSaveSuccess(String path);

    void onSaveFailure(String err);
}
