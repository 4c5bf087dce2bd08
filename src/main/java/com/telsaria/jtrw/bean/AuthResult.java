package com.telsaria.jtrw.bean;

import android.text.TextUtils;

import java.util.Map;

/**
 * The payment SDK's authorization answer; with removeBrackets the values lose their enclosing
 * braces, as the SDK wraps them.
 */
public class AuthResult {
    private String resultStatus;
    private String result;
    private String memo;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) return;
        resultStatus = clean(rawResult.get("resultStatus"), removeBrackets);
        result = clean(rawResult.get("result"), removeBrackets);
        memo = clean(rawResult.get("memo"), removeBrackets);
    }

    private static String clean(String value, boolean removeBrackets) {
        if (!removeBrackets || TextUtils.isEmpty(value)) return value;
        if (value.startsWith("{")) value = value.substring(1);
        if (value.endsWith("}")) value = value.substring(0, value.length() - 1);
        return value;
    }
}
