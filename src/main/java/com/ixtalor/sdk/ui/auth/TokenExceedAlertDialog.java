/*
 * Shows one session-expired alert whose only button logs the account out and then opens the login
 * dialog again. A static flag keeps later calls from stacking more alerts while one is up.
 */
package com.ixtalor.sdk.ui.auth;

import android.app.Activity;
import android.view.View;

import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.sdk.ui.common.MsgAlertDialog;

/**
 * 登录过期（code 1001）：退出登录后重新登录。同时过期的几个请求只弹出一次。
 */
public class TokenExceedAlertDialog {

    /**
     * Set when an alert is shown and cleared only when its confirm button is tapped; the alert has
     * no cancel button and cannot be dismissed any other way.
     */
    private static volatile boolean isShowing;

    private TokenExceedAlertDialog() {
    }

    public static void show(final Activity activity) {
        if (activity == null || isShowing) return;
        isShowing = true;
        new MsgAlertDialog.Builder()
                .setTitle("提示")
                .setMessage("登录已过期，请重新登录")
                .setCancelButtonEnable(false)
                .setOnConfirmListener("重新登录", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isShowing = false;
                        // 账号清除后再显示登录弹框，不再以过期的账号自动登录
                        XTSDKApi.with().logout(new Runnable() {
                            @Override
                            public void run() {
                                new UserApiProvider(activity).showAuthDialog();
                            }
                        });
                    }
                })
                .show(activity.getFragmentManager());
    }
}
