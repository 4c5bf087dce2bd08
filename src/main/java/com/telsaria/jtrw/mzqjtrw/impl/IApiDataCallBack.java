package com.telsaria.jtrw.mzqjtrw.impl;

/**
 * The host's receiver of the server's answers.
 */
public interface IApiDataCallBack {
    void onSuccess(int code, String json);

    void onFailure(Exception exception, String message);
}
