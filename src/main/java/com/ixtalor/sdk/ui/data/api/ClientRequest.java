/*
 * Sends form POST requests through xUtils. createParams turns a URL and a string map into request
 * parameters with the HTTP logger attached, and post or upload hands them to x.http() with the
 * caller's callback. upload adds a multipart file part and always targets the upload endpoint.
 */
package com.ixtalor.sdk.ui.data.api;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.http.HttpLoggerWrapper;

import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.Map;

/**
 * 网络请求：表单POST，结果在主线程回调
 */
public class ClientRequest {

    /**
     * Volatile, together with the second null check inside the lock, lets with() create exactly
     * one instance even when threads race.
     */
    private static volatile ClientRequest request;

    public static ClientRequest with() {
        if (request == null) {
            synchronized (ClientRequest.class) {
                if (request == null) {
                    request = new ClientRequest();
                }
            }
        }
        return request;
    }

    public <R> void post(String url, Map<String, String> params, Callback.PrepareCallback<String, R> callback) {
        x.http().post(createParams(url, params), callback);
    }

    /**
     * 上传文件，表单字段为file
     */
    public <R> void upload(Map<String, String> params, File file, Callback.PrepareCallback<String, R> callback) {
        RequestParams requestParams = createParams(HostConstants.upload, params);
        requestParams.setMultipart(true);
        requestParams.addBodyParameter("file", file);
        x.http().post(requestParams, callback);
    }

    private RequestParams createParams(String url, Map<String, String> params) {
        RequestParams requestParams = new RequestParams(url);
        requestParams.setRequestTracker(HttpLoggerWrapper.with());
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Null values are sent as empty strings, so every key in the map appears in the
                // form body.
                requestParams.addBodyParameter(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        return requestParams;
    }
}
