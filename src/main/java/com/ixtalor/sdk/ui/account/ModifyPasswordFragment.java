/*
 * Page for changing the login password. The checks run in order and stop at the first problem,
 * showing a toast. Once they pass, old, new and repeated passwords are posted with the token. On
 * success the page closes and the SDK logs out, so the user signs in again.
 */
package com.ixtalor.sdk.ui.account;

import android.view.View;
import android.widget.EditText;

import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.db.AccountManager;

import java.util.HashMap;

/**
 * 修改登录密码，成功后退出登录
 */
public class ModifyPasswordFragment extends AccountPageFragment {

    private EditText etOldPassword;
    private EditText etNewPassword;
    private EditText etNewPasswordAgain;

    @Override
    protected String getLayoutResName() {
        return "xt_activity_change_pwd";
    }

    @Override
    protected void initView(View view) {
        initTitleBar(view, "修改密码");
        etOldPassword = findViewById(view, "xt_old_pwd");
        etNewPassword = findViewById(view, "xt_new_pwd");
        etNewPasswordAgain = findViewById(view, "xt_re_new_pwd");
        findViewById(view, "xt_commit_change").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other pages, the passwords are not trimmed, so leading or trailing
                // spaces count as characters.
                modifyPassword(TextHelper.getEditText(etOldPassword), TextHelper.getEditText(etNewPassword),
                        TextHelper.getEditText(etNewPasswordAgain));
            }
        });
    }

    @Override
    protected void initData() {
    }

    /**
     * The order of checks decides which message appears: with an empty old password and mismatched
     * new ones, only "请输入原密码" shows; the format is checked last, so a mismatch is reported before
     * a bad format.
     */
    private void modifyPassword(String oldPassword, String newPassword, String newPasswordAgain) {
        if (TextHelper.isEmpty(oldPassword)) {
            ToastHelper.show("请输入原密码");
        } else if (TextHelper.isEmpty(newPassword)) {
            ToastHelper.show("请输入新密码");
        } else if (TextHelper.isEmpty(newPasswordAgain)) {
            ToastHelper.show("请输入确认新密码");
        } else if (!newPassword.equals(newPasswordAgain)) {
            ToastHelper.show("两次输入的新密码不一致");
        } else if (!TextHelper.verifyPassword(newPassword)) {
            ToastHelper.show("输入密码格式错误");
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("token", AccountManager.with().getToken());
            params.put("old_password", oldPassword);
            params.put("new_password", newPassword);
            // The repeated password is sent as well, even though it has already been checked to
            // equal the new one.
            params.put("new_again_password", newPasswordAgain);
            ClientRequest.with().post(HostConstants.changePassword, params, new AccountCallback(getActivity()) {
                @Override
                protected void onResult(Object data) {
                    ToastHelper.show("修改密码成功请重新登录");
                    // The page is left first, then logout runs.
                    back();
                    XTSDKApi.with().logout();
                }

                @Override
                protected void onFailure(String msg) {
                    // On failure the page and its input stay, so the user can correct the input
                    // and submit again.
                    ToastHelper.show("修改密码失败:" + msg);
                }
            });
        }
    }
}
