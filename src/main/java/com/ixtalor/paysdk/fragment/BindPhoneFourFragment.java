/*
 * Second step of the phone rebinding flow: after a code is sent to the new number and the user
 * types it in, the fragment posts number, code and login token to change the bound mobile. A
 * send-code click validates the number, starts a one-second Timer and locks the send button
 * through canClick, then posts the send request. Timer ticks go through mHandler to the UI thread,
 * which updates the countdown label and unlocks the button at zero. Both requests report back to
 * this fragment's NetWorkCallback methods, which dispatch by request tag.
 */
package com.ixtalor.paysdk.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtalor.paysdk.activity.BindPhoneActivity;
import com.ixtalor.paysdk.base.XTBaseFragment;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.ResponseCodeUtil;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;
import com.ixtalor.paysdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 绑定新手机号
 */

public class BindPhoneFourFragment extends XTBaseFragment implements NetWorkCallback {

    public static final String TAG = "BindPhoneFourFragment";
    private Context mContext;
    private EditText etPhone; //输入的手机号
    private EditText etCode;  //验证码
    private TextView tvSendCode;
    private TextView tvSubmit;
    private int verificationCode; //验证码
    /**
     * Kept current by the etCode watcher, so submit reads trimmed text without touching the view.
     * It stays null until the user first edits the field.
     */
    private String code; //输入的验证码
    private Timer mTimer;
    /**
     * False from the start of a send until the handler sees the countdown reach zero. Both the
     * click listener and sendCode check it, so repeated taps during a countdown do nothing.
     */
    private Boolean canClick = true;//用来控制不能多次点击发送验证码
    private BindPhoneActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout("xt_fragment_bind_phone_four"), container, false);
        mContext = getActivity();

        // The host must be a BindPhoneActivity or this cast throws. onSuccess later uses it to
        // reach accountContext.
        activity = (BindPhoneActivity) getActivity();

        etPhone = view.findViewById(getId("xt_et_phone"));
        etCode = view.findViewById(getId("xt_et_code"));
        tvSendCode = view.findViewById(getId("xt_tv_send"));
        tvSubmit = view.findViewById(getId("xt_tv_submit"));

        initListener();
        return view;
    }

    private void initListener() {
        tvSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (canClick) {
                    sendCode();
                }
            }
        });

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });

        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-reads the whole field rather than using s, so code always matches the full
                // trimmed text after every edit.
                code = etCode.getText().toString().trim();
            }
        });
    }

    /**
     * 请求获取验证码
     */
    private void sendCode() {
        String phone = etPhone.getText().toString().trim();
        if (canClick) {
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.show(mContext, "请输入手机号码");
            } else if (!Utils.isMobileNO(phone)) {
                ToastUtil.show(mContext, "请输入正确的手机号码");
            } else {
                //倒计时
                TimerTask mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        mHandler.sendEmptyMessage(0);
                        if (secondsLeft != 0) {
                            secondsLeft--;
                        }
                    }
                };
                mTimer = new Timer();
                // First tick comes one second after the click, then once per second, on the
                // Timer's own thread, not the UI thread.
                mTimer.schedule(mTimerTask, 1000, 1000);
                tvSendCode.setBackgroundResource(getDrawable("xt_btn_down_bg_e1"));
                // The countdown starts and the button locks before getSendCode checks the token.
                // With no token the button still stays locked until the countdown ends.
                canClick = false;
                getSendCode(phone);
            }
        }
    }

    /**
     * 获取验证码
     */
    private void getSendCode(String phone) {
        LoginUserModel userModel = LoginUserModel.getInstance();
        String token = userModel.getToken();
        // Only an empty token is checked here. The token is not sent with this request; the map
        // holds just mobile and type.
        if (TextUtils.isEmpty(token)) {
            ToastUtil.show(mContext, "请登录");
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("mobile", phone);
            map.put("type", "changeMobile");
            canClick = false;
            HttpCom.POST(NetRequestURL.manySendCode, this, map, "manySendCode");
        }
    }

    /**
     * 提交修改
     */
    private void submit() {
        String phone = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(mContext, "请输入手机号码");
        } else if (!Utils.isMobileNO(phone)) {
            ToastUtil.show(mContext, "请输入正确的手机号码");
        } else if (TextUtils.isEmpty(code)) {
            ToastUtil.show(mContext, "请输入短信验证码");
        } else {
            // Passes the field value rather than a parameter: the watcher-maintained text at the
            // moment of the click.
            updataBindPhone(phone, code);
        }
    }

    /**
     * 修改绑定手机号
     */
    private void updataBindPhone(String phone, String code) {
        LoginUserModel userModel = LoginUserModel.getInstance();
        String token = userModel.getToken();
        if (TextUtils.isEmpty(token)) {
            ToastUtil.show(mContext, "请登录");
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("mobile", phone);
            map.put("sms_code", code);
            map.put("token", token);
            HttpCom.POST(NetRequestURL.changeMobile, this, map, "changeMobile");
        }
    }


    @Override
    public void onSuccess(String result, String tag) {

        // Tags are the fourth argument given to HttpCom.POST, so they must match those strings
        // exactly. A response with any other tag is ignored.
        if (tag.equals("changeMobile")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                // A code of 1 means the number was changed. The activity then hides its frame
                // layout, which closes this flow.
                if (code == 1) {
                    ToastUtil.show(mContext, "换绑成功");
                    activity.accountContext.hideFrameLayout();
                } else {
                    String msg = jsonObject.optString("msg");
                    // Any other code, together with the server message, goes to ResponseCodeUtil
                    // for handling.
                    ResponseCodeUtil.getInstance().responseDealWith(getActivity(),code,msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtils.e(BindPhoneFourFragment.TAG, tag + ": 数据解析异常");
            }
        }
        if (tag.equals("manySendCode")) {
            analyzeSendCodeResponse(result);
        }
    }

    @Override
    public void onFailure(String ex, String tag) {
        LogUtils.i(BindPhoneFourFragment.TAG, "onFailure:  " + ex);
    }

    @Override
    public void onCancelled(Callback.CancelledException cex, String tag) {
        LogUtils.i(BindPhoneFourFragment.TAG, "onCancelled:");
    }

    /**
     * 解析获取短信验证码响应
     */
    private void analyzeSendCodeResponse(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.optInt("code");
            if (code == 1) {
                JSONObject data = jsonObject.optJSONObject("data");
                int status = data.optInt("status");
                int verify = data.optInt("verify");
                if (status == 1) {
                    ToastUtil.show(mContext, "发送验证成功");
                }
                // verify is stored even when status is not 1. When data is absent, optInt still
                // yields 0 for both fields.
                this.verificationCode = verify;
            } else {
                ToastUtil.show(mContext, jsonObject.optString("msg"));
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "SendCode 数据解析异常");
            e.printStackTrace();
        }
    }

    /**
     * 验证码倒计时
     */
    int secondsLeft = 60;

    /**
     * Created with the no-argument Handler constructor, so messages run on the thread that built
     * the fragment and widget updates stay on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // At zero the handler restores the label and background and resets the count
                    // to 60 for the next send. It then re-enables clicks and stops the timer,
                    // leaving the fragment ready for another send.
                    if (secondsLeft > 0) {
                        tvSendCode.setText(secondsLeft + "s");
                    } else {
                        tvSendCode.setText("重新获取");
                        tvSendCode.setBackgroundResource(getDrawable("xt_btn_down_bg"));
                        secondsLeft = 60;
                        canClick = true;
                        mTimer.cancel();
                    }
                    break;

            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.e(TAG, "onDestroy");
        // Stops any running countdown so no further ticks are scheduled after the fragment is
        // gone.
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mHandler != null) {
            mHandler = null;
        }
    }
}
