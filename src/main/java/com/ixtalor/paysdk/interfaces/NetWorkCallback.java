/*
 * Outcome callbacks HttpCom.POST calls with the body, error text or cancellation, plus the
 * caller's tag.
 */
package com.ixtalor.paysdk.interfaces;

import org.xutils.common.Callback;

/**
 * 网络请求回调，tag 为发起请求时传入的标记
 */
public interface NetWorkCallback {

    void onSuccess(String result, String tag);

    void onFailure(String message, String tag);

    void onCancelled(Callback.CancelledException cex, String tag);
}
