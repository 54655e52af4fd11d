/*
 * Runs the bind-mobile page. initData reads the stored mobile from AccountManager. If one exists,
 * the page only shows it. Otherwise it shows an input step, where SmsCodeSender handles the code
 * and bindMobile posts mobile, code and token. On success the new mobile is written into the
 * stored account before the page closes, and onDestroyView cancels the sender.
 */
package com.ixtalor.sdk.ui.account;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.db.AccountManager;

import org.xutils.common.util.KeyValue;

import java.util.HashMap;

/**
 * 绑定手机：未绑定时输入手机号与验证码绑定，已绑定时显示绑定的手机号
 */
public class BindMobileFragment extends AccountPageFragment {

    private ViewGroup container;
    /**
     * Created only for the input step, so it stays null when a mobile is already bound;
     * onDestroyView checks for that case.
     */
    private SmsCodeSender smsCodeSender;

    @Override
    protected String getLayoutResName() {
        return "xt_activity_bind_phone";
    }

    @Override
    protected void initView(View view) {
        initTitleBar(view, "绑定手机");
        container = findViewById(view, "frameLayout_bind_phone");
    }

    @Override
    protected void initData() {
        String mobile = AccountManager.with().getMobile();
        if (TextHelper.isNotEmpty(mobile)) {
            inflatePage(container, "xt_fragment_bind_phone_two");
            TextView tvMobile = findViewById(container, "xt_tv_bind_mobile");
            tvMobile.setText("已绑定手机号:" + mobile);
            // 更换手机号不在此页面
            ViewGroup parent = (ViewGroup) tvMobile.getParent();
            // Keeps only index 0 of the row holding the mobile text; for example, with three
            // children removeViews(1, 2) removes the other two.
            parent.removeViews(1, parent.getChildCount() - 1);
            return;
        }
        inflatePage(container, "xt_fragment_bind_phone_first");
        final EditText etMobile = findViewById(container, "xt_et_account");
        final EditText etCode = findViewById(container, "xt_et_code");
        smsCodeSender = new SmsCodeSender(getActivity(), container, "bindMobile");
        findViewById(container, "xt_tv_next").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // trim removes only leading and trailing spaces, so a space inside the number
                // still reaches checkMobile.
                bindMobile(TextHelper.getEditText(etMobile).trim(), TextHelper.getEditText(etCode).trim());
            }
        });
    }


    private void bindMobile(final String mobile, String code) {
        // When checkMobile rejects the number, the method returns and no request is sent.
        if (!SmsCodeSender.checkMobile(mobile)) return;
        if (TextHelper.isEmpty(code)) {
            ToastHelper.show("请输入验证码");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("sms_code", code);
        params.put("token", AccountManager.with().getToken());
        ClientRequest.with().post(HostConstants.bindPhone, params, new AccountCallback(getActivity()) {
            @Override
            protected void onResult(Object data) {
                ToastHelper.show("绑定成功");
                // back() is handed to modifyAccount as a Runnable instead of being called
                // directly, so leaving the page is tied to the stored-account update with the new
                // mobile.
                AccountManager.with().modifyAccount(new Runnable() {
                    @Override
                    public void run() {
                        back();
                    }
                }, new KeyValue("mobile", mobile));
            }

            @Override
            protected void onFailure(String msg) {
                ToastHelper.show("绑定失败:" + msg);
                // A failed bind also closes the page, so the user has to reopen it to try again.
                back();
            }
        });
    }

    @Override
    public void onDestroyView() {
        if (smsCodeSender != null) smsCodeSender.cancel();
        super.onDestroyView();
    }
}
