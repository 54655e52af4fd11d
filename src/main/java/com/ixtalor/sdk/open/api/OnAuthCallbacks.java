/*
 * Listener for login outcomes: success with its result, failure with a message, or a declined
 * privacy agreement.
 */
package com.ixtalor.sdk.open.api;

import com.ixtalor.sdk.open.data.AuthResult;

/**
 * 登录结果回调
 */
public interface OnAuthCallbacks {

    void onSuccess(AuthResult result);

    void onFailure(String msg);

    /**
     * 不同意权限与隐私协议
     */
    void onDeclinePrivacyAgreement();
}
