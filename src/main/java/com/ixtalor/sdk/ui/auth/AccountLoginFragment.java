/*
 * Username and password login screen. A click validates both fields, shows a loading dialog, and
 * posts to a URL with parameters supplied by overridable hooks. The response goes to an
 * AuthRequestCallback that carries the typed account, the login type, the dialog and the result
 * callback. Subclasses such as QuickLoginFragment change the layout, URL, parameters and type
 * while reusing doLogin.
 */
package com.ixtalor.sdk.ui.auth;

import android.view.View;
import android.widget.EditText;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.ui.auth.callback.OnAuthResultCallback;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号密码登录
 */
public class AccountLoginFragment extends BaseFragment {

    public static AccountLoginFragment getDefault() {
        return new AccountLoginFragment();
    }

    /**
     * Protected so subclasses can prefill the account field in initData.
     */
    protected EditText accountEdit, passwordEdit;
    private LoadingDialogWrapper loadingDialog;
    /**
     * May stay null; AuthRequestCallback checks for null before reporting.
     */
    private OnAuthResultCallback onAuthResultCallback;

    public void setOnAuthResultCallback(OnAuthResultCallback onAuthResultCallback) {
        this.onAuthResultCallback = onAuthResultCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_account_login";
    }

    @Override
    protected void initView(View parent) {
        // Built in initView so it exists before the first login click.
        loadingDialog = LoadingDialogWrapper.create(getActivity());
        accountEdit = findViewById(parent, "xt_edit_account");
        passwordEdit = findViewById(parent, "xt_edit_password");
        ViewHelper.setSingleClick(findViewById(parent, "xt_tv_login"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });
    }

    @Override
    protected void initData() {
    }

    protected AuthType getAuthType() {
        return AuthType.ACCOUNT;
    }

    /**
     * 登录接口与参数
     */
    protected String getAuthUrl() {
        return HostConstants.login;
    }

    /**
     * Returns a mutable HashMap so overriding methods can add entries to it.
     */
    protected Map<String, String> getAuthParams(String account, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("username", account);
        params.put("password", password);
        return params;
    }

    private void doLogin() {
        // The account is trimmed but the password is not, so spaces in a password are sent as
        // typed.
        final String account = TextHelper.getEditText(accountEdit).trim();
        if (TextHelper.isEmpty(account)) {
            ToastHelper.show("请输入账号");
            return;
        }
        String password = TextHelper.getEditText(passwordEdit);
        if (TextHelper.isEmpty(password)) {
            ToastHelper.show("请输入密码");
            return;
        }
        // The dialog is dismissed by AuthRequestCallback on success, server error, network error
        // or cancellation.
        loadingDialog.show();
        ClientRequest.with().post(getAuthUrl(), getAuthParams(account, password),
                new AuthRequestCallback(account, getAuthType(), loadingDialog, onAuthResultCallback));
    }
}
