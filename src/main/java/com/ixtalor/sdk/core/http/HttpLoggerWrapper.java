/*
 * Acts as a request tracker that writes to the debug log when each HTTP request starts, with its
 * URL, method and parameters, and when it succeeds, fails or is cancelled. All output goes through
 * print, which writes only when XTSDKApi.isDebug() is true, so the tracker is silent otherwise.
 * with() hands out one shared instance, and the waiting, created, cache and finished hooks do
 * nothing.
 */
package com.ixtalor.sdk.core.http;

import android.util.Log;

import com.ixtalor.sdk.BuildConfig;
import org.xutils.http.app.RequestTracker;
import org.xutils.http.request.UriRequest;
import org.xutils.common.util.KeyValue;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import com.ixtalor.sdk.open.XTSDKApi;

import java.util.List;

public class HttpLoggerWrapper implements RequestTracker {

    private volatile static HttpLoggerWrapper wrapper;
    /**
     * This is double-checked locking. The volatile field lets the unlocked first check see a fully
     * built instance, and the second check inside the lock stops two threads that both saw null
     * from each creating one.
     */
    public static HttpLoggerWrapper with() {
        if (wrapper == null) {
            synchronized (HttpLoggerWrapper.class) {
                if (wrapper == null) {
                    wrapper = new HttpLoggerWrapper();
                }
            }
        }
        return wrapper;
    }

    @Override
    public void onWaiting(RequestParams params) {

    }

    @Override
    public void onStart(RequestParams params) {
        String url = params.getUri();
        print("请求地址：" + url + "  " + params.getMethod().name());
        // Only GET and POST have their parameters listed: GET from the query string and POST from
        // the body. Any other method logs just the URL and the method name.
        if (params.getMethod() == HttpMethod.GET) {
            List<KeyValue> queryStringParams = params.getQueryStringParams();
            for (KeyValue queryStringParam : queryStringParams) {
                print("请求参数：" + queryStringParam.key + " = " + queryStringParam.value);
            }
        } else if (params.getMethod() == HttpMethod.POST) {
            List<KeyValue> bodyParams = params.getBodyParams();
            for (KeyValue bodyParam : bodyParams) {
                print("请求参数：" + bodyParam.key + " = " + bodyParam.value);
            }
        }
    }

    @Override
    public void onRequestCreated(UriRequest request) {

    }

    @Override
    public void onCache(UriRequest request, Object result) {

    }

    @Override
    public void onSuccess(UriRequest request, Object result) {
        print("请求结果：" + request.getRequestUri() + " success " + result.toString());
    }

    @Override
    public void onError(UriRequest request, Throwable ex, boolean isCallbackError) {
        print("请求结果：" + request.getRequestUri() + " error " + ex.toString());
    }

    @Override
    public void onCancelled(UriRequest request) {
        print("取消请求：" + request.getRequestUri());
    }

    @Override
    public void onFinished(UriRequest request) {

    }

    /**
     * The tag is "XTSDK-v" plus the SDK version, so the current BuildConfig gives XTSDK-v2.1.8.
     */
    private void print(String msg) {
        if (XTSDKApi.isDebug()) {
            Log.d("XTSDK-v" + BuildConfig.SDK_VERSION, msg);
        }
    }
}
