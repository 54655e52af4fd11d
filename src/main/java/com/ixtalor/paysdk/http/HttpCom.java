/*
 * Wraps an xUtils POST: form fields from a map go into the request body, and the string response
 * or error is passed to a NetWorkCallback with the caller's tag.
 */
package com.ixtalor.paysdk.http;

import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.Map;

/**
 * 网络请求，结果在主线程回调，并带回请求时的 tag
 */
public class HttpCom {
    private static final String TAG = "HttpCom";

    public static void POST(String url, final NetWorkCallback callback, Map<String, String> params, final String tag) {
        // A null url fails at once on the calling thread, before any request, with the message url
        // is null; callback must be non-null here and in every later branch.
        if (url == null) {
            LogUtils.e(TAG, "url is null, tag: " + tag);
            callback.onFailure("url is null", tag);
            return;
        }
        RequestParams requestParams = new RequestParams(url);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Null map values are sent as empty strings; a null map sends a body with no
                // fields.
                requestParams.addBodyParameter(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        // Only the field names are logged, not their values.
        LogUtils.i(TAG, "POST " + url + " " + (params == null ? "" : params.keySet().toString()));
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i(TAG, tag + ": " + result);
                callback.onSuccess(result, tag);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, tag + ": " + ex);
                // String.valueOf turns a null message into the text null rather than passing null
                // on.
                callback.onFailure(String.valueOf(ex.getMessage()), tag);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                callback.onCancelled(cex, tag);
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
