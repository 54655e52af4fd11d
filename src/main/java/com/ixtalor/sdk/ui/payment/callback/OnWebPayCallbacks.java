/*
 * Declares the callbacks a payment web page reports through: page load start and finish, and the
 * launch of an external payment app from a URL.
 */
package com.ixtalor.sdk.ui.payment.callback;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * 支付页面加载与第三方支付应用的启动
 */
public interface OnWebPayCallbacks {

    void onStart(WebView view, String url, Bitmap favicon);

    void onFinished(WebView view, String url);

    /**
     * 启动第三方支付应用，msg为未安装时的提示
     */
    boolean onStartThirdPayApplication(String url, String msg);
}
