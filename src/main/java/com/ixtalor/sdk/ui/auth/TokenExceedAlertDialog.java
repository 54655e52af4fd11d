package com.ixtalor.sdk.ui.auth;

import android.app.Activity;
import android.view.View;

import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.sdk.ui.common.MsgAlertDialog;

/**
 * 登录过期（code 1001）：退出登录后重新登录
 */
public class TokenExceedAlertDialog {

    private TokenExceedAlertDialog() {
    }

    public static void show(final Activity activity) {
        if (activity == null) return;
        new MsgAlertDialog.Builder()
                .setTitle("提示")
                .setMessage("登录已过期，请重新登录")
                .setCancelButtonEnable(false)
                .setOnConfirmListener("重新登录", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        XTSDKApi.with().logout();
                        new UserApiProvider(activity).showAuthDialog();
                    }
                })
                .show(activity.getFragmentManager());
    }
}
