/*
 * Parses the raw login or register reply into ResultBody<Account>. It stores the login type in
 * preferences and dismisses the loading dialog, then branches on the result. Code 1 saves the
 * account through AccountManager and reports success only once the save completes. Any other code
 * reports the server's code and message; a network error or cancellation reports -1, and a failed
 * save reports -2. save is static so AuthBroadcastReceiver can reuse it without a dialog.
 */
package com.ixtalor.sdk.ui.auth;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.PreferencesHelper;
import com.ixtalor.sdk.ui.auth.callback.OnAuthResultCallback;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.Account;

/**
 * 登录接口的回调：记下登录方式，保存账号后回调登录成功；失败、网络异常时回调错误码与原因
 */
class AuthRequestCallback implements Callback.PrepareCallback<String, ResultBody<Account>> {

    private final String loginAccount;
    private final AuthType authType;
    private final LoadingDialogWrapper loadingDialog;
    private final OnAuthResultCallback onAuthResultCallback;

    /**
     * The dialog must be non-null because it is dismissed unconditionally; the result callback may
     * be null.
     */
    AuthRequestCallback(String loginAccount, AuthType authType, LoadingDialogWrapper loadingDialog,
                        OnAuthResultCallback onAuthResultCallback) {
        this.loginAccount = loginAccount;
        this.authType = authType;
        this.loadingDialog = loadingDialog;
        this.onAuthResultCallback = onAuthResultCallback;
    }

    /**
     * 保存账号（登录账号为loginAccount）：保存完成后回调登录成功，保存失败时回调登录失败
     */
    static void save(final Account account, String loginAccount, final AuthType authType,
                     final OnAuthResultCallback callback) {
        // Success is reported only after the save callback says it completed, so the receiver sees
        // a stored account.
        AccountManager.with().save(account, loginAccount, authType, new Callback.Callable<Boolean>() {
            @Override
            public void call(Boolean isSaveCompleted) {
                if (callback != null) {
                    if (isSaveCompleted) {
                        callback.onAuthSuccess(account, authType);
                    } else {
                        callback.onAuthFailure(-2, "登录失败");
                    }
                }
            }
        });
    }

    @Override
    public ResultBody<Account> prepare(String rawResult) throws Throwable {
        return Account.format(rawResult);
    }

    @Override
    public void onSuccess(ResultBody<Account> result) {
        // The login type is recorded before the code is checked, so a rejected attempt still
        // stores it; QUICK is stored as "QUICK".
        PreferencesHelper.getDefault().put(AuthSwitcherDialog.KEY_AUTH_MODE, authType.name());
        // Dismissed before the save starts, so the dialog closes while the save is still pending.
        loadingDialog.dismiss();
        if (result.getCode() == 1) {
            save(result.getData(), loginAccount, authType, onAuthResultCallback);
        } else {
            LogHelper.e("登录失败:" + result.getMsg());
            if (onAuthResultCallback != null) {
                onAuthResultCallback.onAuthFailure(result.getCode(), result.getMsg());
            }
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        onNetworkFailure(ex);
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
        onNetworkFailure(cex);
    }

    private void onNetworkFailure(Throwable ex) {
        loadingDialog.dismiss();
        LogHelper.e("登录失败:" + ex.getMessage());
        if (onAuthResultCallback != null) {
            onAuthResultCallback.onAuthFailure(-1, "网络异常");
        }
    }
}
