/*
 * Reports the outcome of a login: the saved account and how it logged in, or a failure code with
 * its message.
 */
package com.ixtalor.sdk.ui.auth.callback;

import com.ixtalor.sdk.ui.auth.AuthType;
import com.ixtalor.sdk.ui.data.model.Account;

/**
 * 账号登录结果
 */
public interface OnAuthResultCallback {

    void onAuthSuccess(Account account, AuthType type);

    /**
     * @param code -1网络异常，-2保存失败，其他为接口返回的code
     */
    void onAuthFailure(int code, String msg);
}
