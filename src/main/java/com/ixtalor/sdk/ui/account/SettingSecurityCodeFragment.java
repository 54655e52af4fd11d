/*
 * Runs a two-step security-code setup inside one container frame. The first page takes a mobile
 * number and an SMS code, and its send button is wired by SmsCodeSender. The second page replaces
 * it with two password fields. On confirm, the mobile number, code, password, token and code type
 * are posted to the pay-password endpoint. A success toast is followed by setting the account's
 * has_password field to 1, and the registered callback is passed along with that update; a failure
 * toast is followed by back(). The SMS countdown is cancelled when the view is destroyed.
 */
package com.ixtalor.sdk.ui.account;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.db.AccountManager;

import org.xutils.common.util.KeyValue;

import java.util.HashMap;

/**
 * 设置安全密码（支付时使用）：先验证绑定的手机号，再输入两次安全密码
 */
public class SettingSecurityCodeFragment extends AccountPageFragment {

    /**
     * Frame that both pages are inflated into; each findViewById after an inflatePage searches
     * only this frame, so lookups must follow the matching inflate.
     */
    private ViewGroup container;
    /**
     * Created in initData and cancelled in onDestroyView; the null check there covers a view
     * destroyed before initData ran.
     */
    private SmsCodeSender smsCodeSender;
    private Runnable onSecurityCodeChangedCallback;

    @Override
    protected String getLayoutResName() {
        return "xt_activity_set_level2_pwd";
    }

    @Override
    protected void initView(View view) {
        // The title is chosen once, when the view is built, from whether the account already has a
        // security code.
        initTitleBar(view, AccountManager.with().hasSecurityCode() ? "修改安全密码" : "设置安全密码");
        container = findViewById(view, "frameLayout_set_level2_pwd");
    }

    @Override
    protected void initData() {
        inflatePage(container, "xt_fragment_set_level2_pwd_first");
        final EditText etMobile = findViewById(container, "xt_et_account");
        final EditText etCode = findViewById(container, "xt_et_code");
        // Must come after the first page is inflated, because the sender looks up the mobile field
        // and send button inside container. Its type matches the type posted later in
        // setSecurityCode.
        smsCodeSender = new SmsCodeSender(getActivity(), container, "modPayPassword");
        findViewById(container, "xt_tv_next").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = TextHelper.getEditText(etMobile).trim();
                String code = TextHelper.getEditText(etCode).trim();
                // checkMobile shows its own toast, so this only returns.
                if (!SmsCodeSender.checkMobile(mobile)) return;
                if (TextHelper.isEmpty(code)) {
                    ToastHelper.show("请输入验证码");
                    return;
                }
                // The code is only checked for being non-empty here; whether it is correct is left
                // to the server request in setSecurityCode.
                showPasswordPage(mobile, code);
            }
        });
    }

    /**
     * Handed to the account update after a successful request; stays null if never set.
     */
    public void setOnSecurityCodeChangedCallback(Runnable callback) {
        this.onSecurityCodeChangedCallback = callback;
    }


    /**
     * Replaces the first page; mobile and code are captured as finals so the confirm listener can
     * send them later.
     */
    private void showPasswordPage(final String mobile, final String code) {
        inflatePage(container, "xt_fragment_set_level2_pwd_two");
        final EditText etPassword = findViewById(container, "xt_et_level2_pwd");
        final EditText etPasswordAgain = findViewById(container, "xt_et_level2_repwd");
        findViewById(container, "xt_tv_set_level2_pwd_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the mobile number and code, the passwords are not trimmed, so surrounding
                // spaces count toward equality and length.
                String password = TextHelper.getEditText(etPassword);
                String passwordAgain = TextHelper.getEditText(etPasswordAgain);
                if (TextHelper.isEmpty(password)) {
                    ToastHelper.show("请输入安全密码");
                } else if (TextHelper.isEmpty(passwordAgain)) {
                    ToastHelper.show("请再次输入安全密码");
                } else if (!password.equals(passwordAgain)) {
                    ToastHelper.show("两次输入的密码不一致");
                } else if (password.length() < 6) {
                    ToastHelper.show("安全密码必须为6位数字");
                } else {
                    setSecurityCode(mobile, code, password);
                }
            }
        });
    }

    private void setSecurityCode(String mobile, String code, String password) {
        HashMap<String, String> params = new HashMap<>();
        params.put("pay_password", password);
        params.put("sms_code", code);
        params.put("token", AccountManager.with().getToken());
        // The same code type the SMS sender used when requesting the code.
        params.put("type", "modPayPassword");
        params.put("mobile", mobile);
        ClientRequest.with().post(HostConstants.modPayPassword, params, new AccountCallback(getActivity()) {
            @Override
            protected void onResult(Object data) {
                ToastHelper.show("设置成功");
                // Marks the stored account with has_password = 1 and passes the registered
                // callback, which may be null, to that update.
                AccountManager.with().modifyAccount(onSecurityCodeChangedCallback, new KeyValue("has_password", 1));
            }

            @Override
            protected void onFailure(String msg) {
                ToastHelper.show("设置失败:" + msg);
                // After the failure toast, back() leaves this page instead of keeping the password
                // page open.
                back();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Stops the countdown so later ticks do not update a button whose view is gone.
        if (smsCodeSender != null) smsCodeSender.cancel();
        super.onDestroyView();
    }
}
