/*
 * Listens for the auth action broadcast and posts its token extra to the user-info endpoint,
 * parsing the reply into an Account. Code 1 saves the account through AuthRequestCallback.save as
 * APP_AUTH, using the account's username as the login account. Any other code reports the server's
 * code and message, and a network error or cancellation reports -1. Receivers are only created by
 * register; the returned receiver is what the caller can later unregister.
 */
package com.ixtalor.sdk.ui.auth;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.ui.auth.callback.OnAuthResultCallback;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.model.Account;

import java.util.HashMap;
import java.util.Map;

/**
 * 接收平台App的登录结果广播：广播带有平台账号的token，据此获取账号信息并登录
 */
public class AuthBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_AUTH = "com.ixtalor.sdk.action.AUTH";

    public static final String EXTRA_TOKEN = "token";

    /**
     * Used without a null check, so register needs a non-null callback.
     */
    private final OnAuthResultCallback callback;

    /**
     * Private so every receiver is created and registered together through register.
     */
    private AuthBroadcastReceiver(OnAuthResultCallback callback) {
        this.callback = callback;
    }

    public static AuthBroadcastReceiver register(Activity activity, OnAuthResultCallback callback) {
        AuthBroadcastReceiver receiver = new AuthBroadcastReceiver(callback);
        activity.registerReceiver(receiver, new IntentFilter(ACTION_AUTH));
        return receiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Map<String, String> params = new HashMap<>();
        // If the extra is missing, a null token is put into the parameters.
        params.put("token", intent.getStringExtra(EXTRA_TOKEN));
        ClientRequest.with().post(HostConstants.getUserInfo, params, new Callback.PrepareCallback<String, ResultBody<Account>>() {
            @Override
            public ResultBody<Account> prepare(String rawResult) throws Throwable {
                return Account.format(rawResult);
            }

            @Override
            public void onSuccess(ResultBody<Account> result) {
                // Any code other than 1 is a failure and passes the server's code and message
                // through.
                if (result.getCode() != 1) {
                    callback.onAuthFailure(result.getCode(), result.getMsg());
                    return;
                }
                Account account = result.getData();
                // No account was typed in this flow, so the username from the reply serves as the
                // login account.
                AuthRequestCallback.save(account, account.getUsername(), AuthType.APP_AUTH, callback);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogHelper.e("平台App登录失败：" + ex.getMessage());
                // -1 marks a network failure, the same code AuthRequestCallback uses.
                callback.onAuthFailure(-1, "网络异常");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                callback.onAuthFailure(-1, "网络异常");
            }
        });
    }
}
