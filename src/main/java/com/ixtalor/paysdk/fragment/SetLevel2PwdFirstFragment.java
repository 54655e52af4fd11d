/*
 * Runs the first step of setting a second-level payment password. It collects a phone number and
 * an SMS code, and asks the server to send a code, with a countdown locking the send button. On
 * Next it stores the code and phone on the hosting SetLevel2PwdActivity and swaps in
 * SetLevel2PwdTwoFragment. Two text watchers keep account and inputVerifyCode current, and the
 * canClick flag blocks repeat sends. initCountDownTimer must run before getYanzheng, because
 * getYanzheng starts whatever timer downTimer holds.
 */
package com.ixtalor.paysdk.fragment;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtalor.paysdk.activity.SetLevel2PwdActivity;
import com.ixtalor.paysdk.base.XTBaseFragment;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;
import com.ixtalor.paysdk.utils.Utils;
import com.ixtalor.paysdk.utils.VerificationCountDownTimer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class SetLevel2PwdFirstFragment extends XTBaseFragment {

    public static final String TAG = "SetLevel2PwdFirstFragment";
    private EditText etAccount;
    private EditText etCode;
    private TextView tvGetCode;
    private TextView tvNext;
    private String account;
    private String inputVerifyCode;
    /**
     * sendCode clears this flag just before posting. It is set back when a countdown finishes or
     * when the server answers with code 1, and getYanzheng ignores clicks while it is false.
     */
    private Boolean canClick = true;
    private VerificationCountDownTimer downTimer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout("xt_fragment_set_level2_pwd_first"), container, false);
        etAccount = view.findViewById(getId("xt_et_account"));
        etCode = view.findViewById(getId("xt_et_code"));
        tvGetCode = view.findViewById(getId("xt_tv_send"));
        tvNext = view.findViewById(getId("xt_tv_next"));
        // These initial snapshots keep both strings non-null before the first edit. The text
        // watchers below overwrite them after every change.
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
                // The value is trimmed, so input made only of spaces counts as empty in the checks
                // on Next.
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
                // The timer is built first because getYanzheng calls timerStart on downTimer. Each
                // click replaces the previous timer object.
                initCountDownTimer();
                getYanzheng(account);
            }
        });
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.e(TAG, "tvNext:" + account);
                // The checks run in order: empty phone, bad phone format, then empty code. The
                // first failure shows its toast and the fragment stays on this step.
                if ("".equals(account)) {
                    ToastUtil.show(getActivity(), "请输入手机号");
                } else if (!Utils.isMobileNO(account)) {
                    ToastUtil.show(getActivity(), "手机号码格式不正确");
                } else if (inputVerifyCode.equals("")) {
                    ToastUtil.show(getActivity(), "请输入验证码");
                } else {
                    // The cast requires the host to be SetLevel2PwdActivity.
                    // SetLevel2PwdFourFragment later reads the code and phone stored here and
                    // posts them with the new password.
                    SetLevel2PwdActivity activity = (SetLevel2PwdActivity) getActivity();
                    activity.setCode(inputVerifyCode + "");
                    activity.setPhone(account);
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    // replace is not added to the back stack, so pressing back does not bring this
                    // step back.
                    transaction.replace(getId("frameLayout_set_level2_pwd"), new SetLevel2PwdTwoFragment());
                    transaction.commit();
                }

            }
        });
        return view;
    }

    /**
     * Does nothing while a send is pending. The countdown starts only for a number that passes
     * Utils.isMobileNO, and it starts even if sendCode returns early.
     */
    public void getYanzheng(String account) {
        LogUtils.e(TAG, "getYanzheng:" + account);
        if (canClick) {
            if ("".equals(account)) {
                ToastUtil.show(getActivity(), "请输入手机号");
            } else if (Utils.isMobileNO(account)) {
                sendCode(account);
                downTimer.timerStart(true);
            } else {
                ToastUtil.show(getActivity(), "手机号码格式不正确");
            }
        }
    }
    /**
     * Needs a logged-in user with a token, otherwise it returns silently and leaves canClick
     * unchanged. Only mobile, username and type are posted, and the reply arrives in
     * mNetWorkCallback under the tag "SendCode".
     */
    private void sendCode(String account){
        LoginUserModel userInfo = LoginUserModel.getInstance();
        if (userInfo == null || TextUtils.isEmpty(userInfo.getToken())) {
            return;
        }
        HashMap<String,String> map = new HashMap<>();
        map.put("mobile",account);
        map.put("username",userInfo.getUsername());
        map.put("type","modPayPassword");
        // The flag is cleared before the POST so that clicks made while the request is in flight
        // are dropped.
        canClick = false;
        HttpCom.POST(NetRequestURL.manySendCode,mNetWorkCallback,map,"SendCode");
    }

    /**
     * Creates the countdown timer; resumes a countdown that is still running from an earlier request.
     */
    public void initCountDownTimer() {
        // Both branches below call setCountDownTimer, which replaces this 60-second instance
        // before it is ever started.
        downTimer = new VerificationCountDownTimer(60000L, 1000L);
        // curMillis is static and shared by all timers, so a countdown from an earlier screen can
        // carry over. For example, if it was set 20 s ago, the remaining time is 60000 + curMillis
        // - now = 40000 ms, and that timer starts at once.
        if (!VerificationCountDownTimer.FLAG_FIRST_IN && VerificationCountDownTimer.curMillis + 60000L > System.currentTimeMillis()) {
            setCountDownTimer(VerificationCountDownTimer.curMillis + 60000L - System.currentTimeMillis());
            downTimer.timerStart(false);
        } else {
            setCountDownTimer(60000L);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.e(TAG,"onDestroy");
        if (downTimer != null) {
            downTimer.cancel();
        }
    }


    /**
     * Builds a timer that ticks every second and stores it in downTimer without starting it.
     * Callers start it through timerStart.
     */
    public void setCountDownTimer(long countDownTime) {
        downTimer = new VerificationCountDownTimer(countDownTime, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                try {
                    if (tvGetCode != null) {
                        tvGetCode.setEnabled(false);
                        tvGetCode.setBackgroundResource(getDrawable("xt_btn_down_bg_e1"));
                        // Integer division drops the fraction, so 42900 ms left shows "42s".
                        tvGetCode.setText((millisUntilFinished / 1000L) + "s");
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
                        // canClick is reset here as well, so the button can send again even if the
                        // server never replied.
                        canClick = true;
                        tvGetCode.setBackgroundResource(getDrawable("xt_btn_down_bg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // After any countdown other than 6000 ms ends, a 6000 ms timer replaces downTimer
                // but is not started here. A 6000 ms one does not chain again.
                if (countDownTime != 6000L) {
                    setCountDownTimer(6000L);
                }
            }
        };
    }
    /**
     * Reacts on the tag passed to HttpCom.POST and handles only "SendCode". Failures and
     * cancellations are only logged, so canClick stays false until the countdown finishes.
     */
    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String result, String type) {
            LogUtils.i(TAG,type+":请求成功:"+result);
            if(type.equals("SendCode")){
                analyzeSendCodeResponse(result);
            }
        }

        @Override
        public void onFailure(String error, String tag) {
            LogUtils.i(TAG,tag+"--->onFailure:  "+error);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            LogUtils.i(TAG,"onCancelled:");
        }
    };

    /**
     * canClick is reset only when code is 1, and the success toast appears only when data.status
     * is also 1. A body that is not valid JSON is logged and leaves the flag unchanged.
     */
    private void analyzeSendCodeResponse(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.optInt("code");
            if(code == 1){
                int status = jsonObject.optJSONObject("data").optInt("status");
                if(status == 1){
                    ToastUtil.show(getActivity(),"发送验证成功");
                }
                canClick = true;
            }
        }catch (JSONException e){
            LogUtils.e(TAG,"SendCode 数据解析异常");
            e.printStackTrace();
        }

    }
}
