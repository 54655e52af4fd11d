/*
 * Declares a one-method callback that delivers a payment result code.
 */
package com.ixtalor.sdk.ui.payment.callback;

/**
 * 支付结果：1支付成功，0取消或失败
 */
public interface OnPayResultCallback {

    void onPayResult(int code);
}
