/*
 * Carries a server reply's code, message and optional parsed data. The model classes' format
 * methods build it, leaving data null when the call failed or the reply carried no data.
 */
package com.ixtalor.sdk.ui.data.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口返回结果：{code, msg, data}，code为1时成功
 */
public class ResultBody<T> {

    private final T data;
    private final int code;
    private final String msg;

    private ResultBody(T data, int code, String msg) {
        this.data = data;
        this.code = code;
        this.msg = msg;
    }

    public static <T> ResultBody<T> create(T data, int code, String msg) {
        return new ResultBody<>(data, code, msg);
    }

    public static <T> ResultBody<T> create(int code, String msg) {
        return new ResultBody<>(null, code, msg);
    }

    /**
     * 只解析code与msg
     */
    public static <T> ResultBody<T> format(String json) throws JSONException {
        JSONObject rawJson = new JSONObject(json);
        // optInt and optString give 0 and an empty string for missing keys, so a reply without a
        // code never counts as success; malformed JSON still throws from the JSONObject
        // constructor.
        return create(rawJson.optInt("code"), rawJson.optString("msg"));
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
