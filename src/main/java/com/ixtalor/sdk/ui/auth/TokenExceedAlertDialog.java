package com.ixtalor.sdk.ui.auth;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;

import com.ixtalor.sdk.core.task.TaskControllerImpl;
import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.sdk.ui.common.MsgAlertDialog;
import com.ixtalor.sdk.ui.data.db.AccountManager;

/**
 * 登录过期（code 1001）：退出登录后重新登录。同时过期的几个请求只弹出一次。
 */
public class TokenExceedAlertDialog {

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
                        XTSDKApi.with().logout();
                        showAuthDialogAfterLogout(activity);
                    }
                })
                .show(activity.getFragmentManager());
    }

    /**
     * 退出登录在后台清除账号：清除后再显示登录弹框，不再以过期的账号自动登录
     */
    private static void showAuthDialogAfterLogout(final Activity activity) {
        TaskControllerImpl.with().run(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 100 && AccountManager.with().getAccount() != null; i++) {
                    SystemClock.sleep(20);
                }
                TaskControllerImpl.with().post(new Runnable() {
                    @Override
                    public void run() {
                        new UserApiProvider(activity).showAuthDialog();
                    }
                });
            }
        });
    }
}
