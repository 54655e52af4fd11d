/*
 * Implements the phone-number and SMS-code login screen. initView binds the phone, code and arrow
 * views and wires the send-code and login taps. initData then builds a 60-second countdown that
 * locks the send label, and a login-record popup under the phone field whose chosen item fills the
 * phone box. sendSmsCode and doLogin both strip spaces and require an 11-digit number before
 * posting form parameters through ClientRequest, with the loading dialog shown while the request
 * runs. The login response goes to AuthRequestCallback along with whatever callback
 * setOnAuthResultCallback had stored when login was tapped.
 */
package com.ixtalor.sdk.ui.auth;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.callback.OnConsumer;
import com.ixtalor.sdk.core.channel.ChannelReader;
import com.ixtalor.sdk.core.util.CustomCountDownTimer;
import com.ixtalor.sdk.core.util.DeviceHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.ui.auth.callback.OnAuthResultCallback;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.model.LoginRecord;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class MobileLoginFragment extends BaseFragment {

    /**
     * Each call builds a new instance with no arguments bundle, so callers configure it only
     * through setOnAuthResultCallback.
     */
    public static MobileLoginFragment getDefault() {
        return new MobileLoginFragment();
    }

    private TextView sendSmsCode, loginButton;
    private EditText mobileEdit, smsCodeEdit;
    private ImageView loginExtendArrow;
    /**
     * Held in an AtomicReference shared by initData, the send-code success callback and
     * onDestroyView, so the network callback can create the timer itself if initData never set
     * one.
     */
    private final AtomicReference<CustomCountDownTimer> countDownTimer = new AtomicReference<>();
    private LoadingDialogWrapper loadingDialog;
    private OnAuthResultCallback onAuthResultCallback;
    private LoginRecordWindow loginRecordWindow;

    public void setOnAuthResultCallback(OnAuthResultCallback onAuthResultCallback) {
        this.onAuthResultCallback = onAuthResultCallback;
    }

    @Override
    protected String getLayoutResName() {
        // The layout is looked up by resource name through BaseFragment rather than by a generated
        // id.
        return "xt_fragment_phone_login";
    }

    @Override
    protected void initView(View parent) {
        // Created before any click handler can fire, because both requests show this dialog and
        // their callbacks dismiss it.
        loadingDialog = LoadingDialogWrapper.create(getActivity());
        mobileEdit = findViewById(parent, "xt_edit_phone");
        loginExtendArrow = findViewById(parent, "xt_rl_record_icon");

        smsCodeEdit = findViewById(parent, "xt_edit_verification_code");
        sendSmsCode = findViewById(parent, "xt_send_code");
        // Tapping the label requests a code; while the countdown runs, onTick has made it
        // unclickable.
        ViewHelper.setSingleClick(sendSmsCode, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSmsCode();
            }
        });
        loginButton = findViewById(parent, "xt_tv_login");
        ViewHelper.setSingleClick(loginButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Stops pending ticks so the timer callback no longer writes into sendSmsCode after the
        // view is gone.
        if (countDownTimer.get() != null) {
            countDownTimer.get().cancel();
        }
        super.onDestroyView();
    }

    @Override
    protected void initData() {
        // 60 000 ms in total with a 1 000 ms step; onTick gets whole seconds, which the format
        // turns into text such as "59s".
        countDownTimer.set(new CustomCountDownTimer( 60 * 1000L, 1000L));
        countDownTimer.get().setCallback(new CustomCountDownTimer.Callback() {
            @Override
            public void onTick(long seconds) {
                // Clickability is turned off on every tick and restored only in onFinish, which
                // keeps a second code request from being sent mid-countdown.
                sendSmsCode.setClickable(false);
                sendSmsCode.setText(String.format("%ss", seconds));
            }

            @Override
            public void onFinish() {
                sendSmsCode.setClickable(true);
                sendSmsCode.setText("重新获取");
            }
        });

        loginRecordWindow = new LoginRecordWindow(getActivity());
        // The popup is anchored to the phone field's parent, so initView must have bound
        // mobileEdit before this runs.
        loginRecordWindow.create((View) mobileEdit.getParent());
        loginRecordWindow.setOnItemClickCallback(new OnConsumer<LoginRecord>() {
            @Override
            public void accept(LoginRecord loginRecord) {
                mobileEdit.setText(loginRecord.getAccount());
            }
        });
        loginRecordWindow.setOnDismissCallback(new Runnable() {
            @Override
            public void run() {
                // Resets the arrow however the popup closes, for example by a touch outside it.
                loginExtendArrow.animate().rotationX(0F).start();
            }
        });
        ViewHelper.setSingleClick(loginExtendArrow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens only when the arrow is unselected and the popup hidden; any other
                // combination takes the close branch, which returns both to the closed state.
                if (!v.isSelected() && !loginRecordWindow.isShowing()) {
                    loginExtendArrow.animate().rotationX(180F).start();
                    loginRecordWindow.show();
                    v.setSelected(true);
                } else {
                    loginExtendArrow.animate().rotationX(0F).start();
                    loginRecordWindow.dismiss();
                    v.setSelected(false);
                }
            }
        });
    }

    private void sendSmsCode() {
        // All space runs are removed first, so "138 0000 0000" becomes "13800000000" before the
        // empty and 11-digit checks.
        String mobile = TextHelper.getEditText(mobileEdit).replaceAll(" +", "");
        if (TextHelper.isEmpty(mobile)) {
            ToastHelper.show("请输入手机号码");
            return;
        }
        if (!TextHelper.isMobile(mobile, 11)) {
            ToastHelper.show("手机号码格式不正确");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("type", "login_phone");

        // Shown before posting; onSuccess, onError and onCancelled each dismiss it.
        loadingDialog.show();
        ClientRequest.with()
                .post(HostConstants.manySendCode, params,
                        new Callback.PrepareCallback<String, ResultBody<String>>() {
                            @Override
                            public ResultBody<String> prepare(String rawResult) throws Throwable {
                                // Turns the raw response string into a ResultBody before onSuccess
                                // sees it.
                                return ResultBody.format(rawResult);
                            }

                            @Override
                            public void onSuccess(ResultBody<String> result) {
                                loadingDialog.dismiss();
                                // Only code 1 counts as sent and starts the countdown; any other
                                // code shows the server's message and leaves the label clickable.
                                if (result.getCode() == 1) {
                                    ToastHelper.show("发送验证码成功!");
                                    // Recreates the timer only if none is held; otherwise the one
                                    // built in initData is restarted.
                                    if (countDownTimer.get() == null) {
                                        countDownTimer.set(new CustomCountDownTimer( 60 * 1000L, 1000L));
                                    }
                                    countDownTimer.get().start();
                                } else {
                                    ToastHelper.show(result.getMsg());
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                ToastHelper.show("发送验证码失败!");
                                LogHelper.e(ex.getMessage());
                                loadingDialog.dismiss();
                            }

                            @Override
                            public void onCancelled(Callback.CancelledException cex) {
                                ToastHelper.show("发送验证码失败!");
                                LogHelper.e(cex.getMessage());
                                loadingDialog.dismiss();
                            }
                        });
    }

    private void doLogin() {
        LogHelper.d("save11111");
        String mobile = TextHelper.getEditText(mobileEdit).replaceAll(" +", "");
        if (TextHelper.isEmpty(mobile)) {
            ToastHelper.show("请输入手机号码");
            return;
        }
        if (!TextHelper.isMobile(mobile, 11)) {
            ToastHelper.show("手机号码格式不正确");
            return;
        }
        String smsCode = TextHelper.getEditText(smsCodeEdit).replaceAll(" +", "");
        if (smsCode.isEmpty()) {
            ToastHelper.show("请输入验证码");
            return;
        }
        // The channel id read at login time is sent as promote_id.
        String promoteId = ChannelReader.with().getChannel().getChannelId();
        final Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("sms_code", smsCode);
        params.put("promote_id", promoteId);
        params.put("mobileconfig", DeviceHelper.getDeviceInfo());
        params.put("mac", DeviceHelper.getMacAddress());

        loadingDialog.show();
        // The cleaned number, AuthType.MOBILE, the loading dialog and the current result callback
        // are all handed to AuthRequestCallback to handle the response.
        ClientRequest.with()
                .post(HostConstants.phoneLogin, params,
                        new AuthRequestCallback(mobile, AuthType.MOBILE, loadingDialog, onAuthResultCallback));
    }
}
