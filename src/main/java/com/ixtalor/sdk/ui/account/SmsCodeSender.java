/*
 * Wires a page's mobile field and send button for SMS codes. A click trims and validates the
 * number, then posts it with the code type and current token to the send-code endpoint. A result
 * from that request starts a 60-second countdown that disables the button and shows the seconds
 * left, and the button is re-enabled with "重新获取" when it ends. The owner must call cancel when the
 * page goes away; checkMobile is static so other screens reuse the same validation.
 */
package com.ixtalor.sdk.ui.account;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtalor.sdk.core.util.CustomCountDownTimer;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.db.AccountManager;

import java.util.HashMap;

/**
 * 发送短信验证码：页面中xt_et_account输入手机号，点击xt_tv_send发送，发送成功后按钮倒计时60秒
 */
public class SmsCodeSender {

    private final Activity activity;
    private final String type;
    /**
     * 60000 ms in total with a 1000 ms tick; one timer per sender, so a second send reuses it.
     */
    private final CustomCountDownTimer countDownTimer = new CustomCountDownTimer(60 * 1000L, 1000L);

    /**
     * @param type 验证码类型，如bindMobile、modPayPassword
     */
    public SmsCodeSender(Activity activity, View page, String type) {
        this.activity = activity;
        this.type = type;
        // The page passed in must already contain both views, or these lookups find nothing to
        // wire.
        final EditText etMobile = ResHelper.findViewById(page, "xt_et_account");
        final TextView sendButton = ResHelper.findViewById(page, "xt_tv_send");
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(TextHelper.getEditText(etMobile).trim());
            }
        });
        countDownTimer.setCallback(new CustomCountDownTimer.Callback() {
            @Override
            public void onTick(long seconds) {
                // Clickability is set to false on every tick, so the button stays disabled for the
                // whole countdown; a tick of 59 shows "59s".
                sendButton.setClickable(false);
                sendButton.setText(String.format("%ss", seconds));
            }

            @Override
            public void onFinish() {
                sendButton.setClickable(true);
                sendButton.setText("重新获取");
            }
        });
    }

    /**
     * 校验手机号，不正确时提示
     */
    public static boolean checkMobile(String mobile) {
        // Emptiness is checked first, so a blank field gets its own prompt rather than the format
        // error.
        if (TextHelper.isEmpty(mobile)) {
            ToastHelper.show("请输入手机号");
            return false;
        }
        if (!TextHelper.isMobile(mobile, 11)) {
            ToastHelper.show("手机号码格式不正确");
            return false;
        }
        return true;
    }

    /**
     * Only onResult is overridden, so the countdown starts only when the request reports a result;
     * the code is never requested for an invalid number.
     */
    private void send(String mobile) {
        if (!checkMobile(mobile)) return;
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("type", type);
        params.put("token", AccountManager.with().getToken());
        ClientRequest.with().post(HostConstants.manySendCode, params, new AccountCallback(activity) {
            @Override
            protected void onResult(Object data) {
                ToastHelper.show("发送验证成功");
                countDownTimer.start();
            }
        });
    }

    /**
     * Called from the owning fragment's onDestroyView to stop ticks from reaching a dead view.
     */
    public void cancel() {
        countDownTimer.cancel();
    }
}
