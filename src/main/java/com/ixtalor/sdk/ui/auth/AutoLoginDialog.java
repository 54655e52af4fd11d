/*
 * Non-cancelable dialog showing the stored username. initData runs the start-auto-login callback,
 * so both callbacks must be set before it is shown. The switch-account button dismisses the dialog
 * and then runs the switch callback.
 */
package com.ixtalor.sdk.ui.auth;

import android.view.View;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.ui.data.db.AccountManager;

/**
 * 自动登录弹框：显示后开始自动登录，可切换账号
 */
public class AutoLoginDialog extends BaseDialogFragment {

    private Runnable onStartAutoLoginCallback, onSwitcherAccountCallback;

    public void setOnStartAutoLoginCallback(Runnable callback) {
        this.onStartAutoLoginCallback = callback;
    }

    public void setOnSwitcherAccountCallback(Runnable callback) {
        this.onSwitcherAccountCallback = callback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_auto_login";
    }

    @Override
    protected void initView(View view) {
        TextView username = findViewById(view, "xt_tv_username");
        username.setText(AccountManager.with().getUsername());
        findViewById(view, "xt_tv_switch_account").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The allowing-state-loss variant lets the dismiss go through even after the
                // activity has saved its state.
                dismissAllowingStateLoss();
                if (onSwitcherAccountCallback != null) {
                    onSwitcherAccountCallback.run();
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Only the switch-account button can close this dialog from the user's side.
        setCancelable(false);
        if (onStartAutoLoginCallback != null) {
            onStartAutoLoginCallback.run();
        }
    }
}
