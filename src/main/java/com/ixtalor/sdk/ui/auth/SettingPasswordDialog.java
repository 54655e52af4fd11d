/*
 * Shows a non-cancelable dialog in which the user types a new login password and taps confirm; the
 * text of the password field is handed, together with the dialog itself, to the callback set
 * through setCallback. The dialog does not dismiss itself on confirm, so the callback decides
 * whether and when to close it.
 */
package com.ixtalor.sdk.ui.auth;

import android.view.View;
import android.widget.EditText;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ViewHelper;

/**
 * 手机号首次登录后设置登录密码
 */
public class SettingPasswordDialog extends BaseDialogFragment {

    public interface OnSettingPasswordCallback {

        void onCallback(SettingPasswordDialog dialog, String password);
    }

    private OnSettingPasswordCallback callback;

    public void setCallback(OnSettingPasswordCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_setting_password";
    }

    @Override
    protected void initView(View view) {
        final EditText passwordEdit = findViewById(view, "xt_edit_password");
        ViewHelper.setSingleClick(findViewById(view, "xt_tv_confirm"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onCallback(SettingPasswordDialog.this, TextHelper.getEditText(passwordEdit));
                }
            }
        });
    }

    @Override
    protected void initData() {
        setCancelable(false);
    }
}
