/*
 * Binds a phone number to the logged-in account in two steps: request an SMS code, then submit the
 * number and code. TextWatchers copy both inputs into account and inputVerifyCode, which the click
 * handlers read. The send button rebuilds a countdown and posts a send-code request, guarded by
 * canClick. The next button validates the input and posts a bind request with the stored login
 * token. Both requests share mNetWorkCallback, which routes responses by the key given to
 * HttpCom.POST. On a successful bind it updates the host BindPhoneActivity and fires the global
 * success callback.
 */
package com.ixtalor.paysdk.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.ixtalor.paysdk.utils.CallbackUtil;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.ResponseCodeUtil;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;
import com.ixtalor.paysdk.utils.Utils;
import com.ixtalor.paysdk.utils.VerificationCountDownTimer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class BindPhoneFirstFragment extends XTBaseFragment {
    public static final String TAG = "BindPhoneFirstFragment";
    private EditText etAccount, etCode;
    private TextView tvGetCode, tvNext;
    private String inputVerifyCode;
    /**
     * Set false when a code request is sent, and set back to true when the server accepts the
     * request or when a countdown finishes; while it is false, taps on the send button do nothing.
     */
    private Boolean canClick = true; //判断发送验证码后是否可倒计时拒接点击事件
    private VerificationCountDownTimer downTimer;
    private String account;
    /**
     * Holds the verify value from the last successful send-code response; it is 0 until then and
     * is handed to the activity after a successful bind.
     */
    private int verificationCode;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getLayout("xt_fragment_bind_phone_first"), container, false);

        etAccount = root.findViewById(getId("xt_et_account"));
        etCode = root.findViewById(getId("xt_et_code"));

        tvGetCode = root.findViewById(getId("xt_tv_send"));
        tvNext = root.findViewById(getId("xt_tv_next"));

        // These first reads make both fields non-null before any edit, so the equals checks in the
        // click handlers never see null.
        account = etAccount.getText().toString().trim();
        inputVerifyCode = etCode.getText().toString().trim();

        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                inputVerifyCode = etCode.getText().toString().trim();

            }
        });

        etAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                account = etAccount.getText().toString().trim();
            }
        });

        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is rebuilt before getYanzheng, which starts it only when a request is
                // actually sent.
                initCountDownTimer();
                getYanzheng(account);

            }
        });

        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.e(TAG, "tvNext:" + account);

                // The checks run in order: missing number, bad format, missing code; only the
                // first failure is shown as a toast.
                if ("".equals(account)) {
                    ToastUtil.show(getActivity(), "请输入手机号");

                } else if (!Utils.isMobileNO(account)) {
                    ToastUtil.show(getActivity(), "手机号码格式不正确");

                } else if (inputVerifyCode.equals("")) {
                    ToastUtil.show(getActivity(), "请输入验证码");

                } else {
                    LoginUserModel userInfo = LoginUserModel.getInstance();

                    // Without a login token, nothing is sent and no message is shown.
                    if (userInfo != null && !TextUtils.isEmpty(userInfo.getToken())) {

                        HashMap<String, String> map = new HashMap<>();
                        map.put("mobile", account);
                        map.put("sms_code", "" + inputVerifyCode);
                        map.put("token", userInfo.getToken());
                        // The type is left empty for binding, while sendCode sends "bindMobile".
                        map.put("type", "");
                        // The tag "bindPhone" must match the key tested in
                        // mNetWorkCallback.onSuccess.
                        HttpCom.POST(NetRequestURL.bindPhone, mNetWorkCallback, map, "bindPhone");

                    }

                }
            }
        });

        return root;
    }


    public void getYanzheng(String input) {
        LogUtils.e(TAG, "getYanzheng:" + input);
        // While canClick is false, the tap is dropped silently even if the number is valid.
        if (canClick) {
            if ("".equals(input)) {
                ToastUtil.show(getActivity(), "请输入手机号");
            } else if (Utils.isMobileNO(input)) {
                sendCode(input);
                // The request is posted first, then the timer built by initCountDownTimer is
                // started.
                downTimer.timerStart(true);

            } else {
                ToastUtil.show(getActivity(), "手机号码格式不正确");
            }
        }

    }

    private void sendCode(String account) {
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", account);
        map.put("type", "bindMobile");
        // Cleared before posting, so a second tap before the response arrives is ignored.
        canClick = false;
        HttpCom.POST(NetRequestURL.manySendCode, mNetWorkCallback, map, "SendCode");

    }


    public void initCountDownTimer() {
        downTimer = new VerificationCountDownTimer(60 * 1000, 1000);
        // FLAG_FIRST_IN and curMillis are static fields of VerificationCountDownTimer, so the
        // remaining wait carries over between instances of this fragment.
        if (VerificationCountDownTimer.FLAG_FIRST_IN) {
            setCountDownTimer(60 * 1000);
        } else {
            // curMillis is treated as the start of the last countdown. If it was 20 000 ms ago,
            // curMillis + 60 000 − now is 40 000 ms, and the timer resumes with that time. Once 60
            // s have passed, a full minute is used instead.
            if (VerificationCountDownTimer.curMillis + 60 * 1000 > System.currentTimeMillis()) {
                setCountDownTimer(VerificationCountDownTimer.curMillis + 60 * 1000 - System.currentTimeMillis());
                downTimer.timerStart(false);
            } else {
                setCountDownTimer(60 * 1000);

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.e(TAG, "onDestroy");
        if (downTimer != null) {
            // Cancels the current countdown so that it stops touching the button after the
            // fragment is destroyed.
            downTimer.cancel();

        }
    }

    /**
     * Only builds the timer and stores it in downTimer; starting it is left to the timerStart
     * calls in initCountDownTimer and getYanzheng.
     */
    public void setCountDownTimer(final long countDownTime) {

        downTimer = new VerificationCountDownTimer(countDownTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                try {
                    if (tvGetCode != null) {
                        tvGetCode.setEnabled(false);
                        tvGetCode.setBackgroundResource(getDrawable("xt_btn_down_bg_e1"));
                        // Integer division shows whole seconds; for example, 59 400 ms left
                        // displays "59s".
                        tvGetCode.setText(millisUntilFinished / 1000 + "s");

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFinish() {
                try {
                    if (tvGetCode != null) {
                        tvGetCode.setEnabled(true);
                        tvGetCode.setText("重新获取");
                        canClick = true;
                        tvGetCode.setBackgroundResource(getDrawable("xt_btn_down_bg"));

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // When any countdown other than 6 s finishes, downTimer is replaced by an
                // unstarted 6 000 ms timer. A 6 s timer does not replace itself again, which ends
                // the chain.
                if (countDownTime != 6 * 1000) {
                    setCountDownTimer(6 * 1000);
                }
            }
        };

    }

    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String result, String key) {
            LogUtils.i(TAG, key + ":请求成功:" + result);
            // The keys match the tags given to HttpCom.POST in sendCode and in the next-button
            // handler.
            if (key.equals("SendCode")) {
                analyzeSendCodeResponse(result);

            }


            // isAdded() guards the getActivity calls below; the cast requires the host activity to
            // be a BindPhoneActivity.
            if (key.equals("bindPhone") && isAdded()) {

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    jsonObject.optJSONObject("data");
                    int code = jsonObject.optInt("code");
                    // Code 1 means the bind succeeded. The activity receives the number and the
                    // stored verify value and moves to page 1, then its frame layout is hidden.
                    // Both inputs are cleared and the global success callback fires.
                    if (code == 1) {
                        BindPhoneActivity activity = (BindPhoneActivity) getActivity();
                        activity.mobile = account;
                        activity.setYanZheng(verificationCode);
                        activity.setNumberPages(1);
                        ToastUtil.show(getActivity(), "绑定成功");
                        activity.accountContext.hideFrameLayout();
                        etAccount.setText("");
                        etCode.setText("");
                        CallbackUtil.getInstance().getSuccessCallback().setOnSuccessCallback();
                    } else {
                        String msg = jsonObject.optString("msg");
                        // Code 1001 and its message are passed to ResponseCodeUtil. Any other code
                        // shows the message in a toast, hides the frame layout and clears both
                        // inputs.
                        if(code == 1001){
                            ResponseCodeUtil.getInstance().responseDealWith(getActivity(), code, msg);
                        }else {
                            BindPhoneActivity activity = (BindPhoneActivity) getActivity();
                            ToastUtil.show(getActivity(), "绑定失败:" + msg);
                            activity.accountContext.hideFrameLayout();
                            etAccount.setText("");
                            etCode.setText("");
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(String errorMsg, String key) {
            // Failures and cancellations are only logged; after a failed send, canClick is reset
            // only by the countdown's onFinish.
            LogUtils.i(TAG, key + "--->onFailure:  " + errorMsg);

        }

        @Override
        public void onCancelled(Callback.CancelledException e, String key) {
            LogUtils.i(TAG, "onCancelled:");

        }
    };

    /**
     * 解析mNetWorkCallback,SendCode 返回的数据
     *
     * @param result
     */
    private void analyzeSendCodeResponse(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.optInt("code");
            if (code == 1) {
                // The status field decides only whether the toast appears; canClick and
                // verificationCode are set whatever the status is.
                JSONObject resultdata = jsonObject.optJSONObject("data");

                int status = resultdata.optInt("status");
                int verify = resultdata.optInt("verify");
                if (status == 1) {
                    ToastUtil.show(getActivity(), "发送验证成功");
                }
                canClick = true;
                verificationCode = verify;

            } else {
                // A rejected request leaves canClick false, so the send button stays inactive
                // until the countdown finishes.
                String msg = jsonObject.optString("msg");
                ToastUtil.show(getActivity(), "绑定失败:" + msg);
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "SendCode 数据解析异常");
            e.printStackTrace();
        }

    }


}
