/*
 * Collects a phone number and SMS code for setting the secondary password. It asks the server to
 * send the code and, when the user taps next, hands both values to the host activity and swaps in
 * the next step. Two text watchers keep the account and inputVerifyCode fields in step with the
 * inputs, so the click handlers read plain strings. The send button builds a countdown first and
 * then calls getYanzheng, which checks the phone and, if canClick allows it, posts the request and
 * starts the countdown. canClick is cleared when a request is posted. It is set again by a code-1
 * reply or by the countdown finishing.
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

/**
 * 设置二级密码：手机号与验证码校验页
 */
public class SetLevel2PwdThreeFragment extends XTBaseFragment {
    /* 面板标示*/
    public static final String TAG = "SetLevel2PwdFirstFragment";
    private EditText etAccount;
    private EditText etCode;
    private TextView tvGetCode, tvNext;
    /**
     * Trimmed phone number, copied from etAccount by its watcher so the click handlers never read
     * the view directly.
     */
    private String account;
    private String inputVerifyCode;
    /**
     * Holds the latest countdown only. initCountDownTimer and setCountDownTimer both reassign it,
     * so onDestroy cancels whichever instance is current.
     */
    private VerificationCountDownTimer downTimer;
    /**
     * Gate for getYanzheng. sendCode clears it just before posting, and it is set again by a
     * code-1 reply in analyzeSendCodeResponse or when a countdown finishes.
     */
    private Boolean canClick = true;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout("xt_fragment_set_level2_pwd_three"), container, false);
        etAccount = view.findViewById(getId("xt_et_account"));
        etCode = view.findViewById(getId("xt_et_code"));
        tvGetCode = view.findViewById(getId("xt_tv_send"));
        tvNext = view.findViewById(getId("xt_tv_next"));

        // Seeded from the views' initial text so both fields are non-null before any edit. The
        // next-step handler calls inputVerifyCode.equals and would throw on null.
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
        //获取验证码
        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer must exist before getYanzheng runs, because getYanzheng calls
                // downTimer.timerStart and downTimer starts out null on the first tap.
                initCountDownTimer();
                getYanzheng(account);

            }
        });

        //进入下一层
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.e(TAG, "tvNext:" + account);
                LogUtils.e(TAG, " 输入验证码：******");
                // Checks run in order: empty phone, then phone format, then empty code. The code
                // is not verified against the server here, only passed on to the host.
                if ("".equals(account)) {
                    ToastUtil.show(getActivity(), "请输入手机号");
                } else if (!Utils.isMobileNO(account)) {
                    //检测--->手机号
                    ToastUtil.show(getActivity(), "手机号码格式不正确");
                } else if (inputVerifyCode.equals("")) {
                    //提示验证码为空
                    ToastUtil.show(getActivity(), "请输入验证码");
                } else {
                    //获取宿主-进行页面切换
                    SetLevel2PwdActivity host = (SetLevel2PwdActivity) getActivity();
                    //保存验证码 和 手机号
                    host.setCode(inputVerifyCode + "");
                    host.setPhone(account);

                    // The container content is replaced without addToBackStack, so back navigation
                    // does not return to this page. The host must be SetLevel2PwdActivity or the
                    // cast above throws.
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    transaction.replace(getId("frameLayout_set_level2_pwd"), new SetLevel2PwdFourFragment());
                    transaction.commit();
                }
            }
        });
        return view;
    }

    /**
     * 点击获取验证码
     */
    public void getYanzheng(String phone) {
        LogUtils.e(TAG, "getYanzheng:" + phone);
        // While a request is pending, canClick is false and the tap is ignored silently, with no
        // toast.
        if (canClick) {
            if ("".equals(phone)) {
                ToastUtil.show(getActivity(), "请输入手机号");
            } else if (Utils.isMobileNO(phone)) {
                sendCode(phone);
                // The countdown starts whether or not sendCode actually posted a request.
                downTimer.timerStart(true);

            } else {
                ToastUtil.show(getActivity(), "手机号码格式不正确");
            }
        }
    }

    /**
     * 获取验证码
     */
    private void sendCode(String phone) {
        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        // Only a logged-in user with a token gets a request. Otherwise nothing is sent and
        // canClick keeps its value.
        if (loginUserModel != null && !TextUtils.isEmpty(loginUserModel.getToken())) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("mobile", phone);
            map.put("username", loginUserModel.getUsername());
            map.put("type", "modPayPassword");
            // Cleared before posting so repeated taps cannot send a second request until the reply
            // or the countdown's end re-enables it.
            canClick = false;
            HttpCom.POST(NetRequestURL.manySendCode, mNetWorkCallback, map, "SendCode");
        }
    }

    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(final String result, final String tag) {
            LogUtils.i("SetLevel2PwdFirstFragment", tag + ":请求成功:" + result);
            // The tag matches the one passed to HttpCom.POST in sendCode, and replies with any
            // other tag are ignored.
            if (tag.equals("SendCode")) {
                analyzeSendCodeResponse(result);
            }
        }

        // Failures are only logged, so canClick stays false until the running countdown finishes.
        @Override
        public void onFailure(String result, String tag) {
            LogUtils.i("SetLevel2PwdFirstFragment", tag + "--->onFailure:  " + result);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            LogUtils.i("SetLevel2PwdFirstFragment", "onCancelled:");
        }
    };


    /**
     * 初始化定时器
     */
    public void initCountDownTimer() {
        // This 60-second instance is replaced at once by setCountDownTimer below, which assigns
        // downTimer again.
        downTimer = new VerificationCountDownTimer(1 * 60 * 1000, 1000);
        // Uses the static VerificationCountDownTimer.curMillis to resume a countdown that is still
        // under a minute old. For example, curMillis 20,000 ms before now gives curMillis + 60,000
        // − now = 40,000 ms remaining.
        if (!VerificationCountDownTimer.FLAG_FIRST_IN && VerificationCountDownTimer.curMillis + 60000 > System.currentTimeMillis()) {
            setCountDownTimer(VerificationCountDownTimer.curMillis + 60 * 1000 - System.currentTimeMillis());
            downTimer.timerStart(false);
        } else {
            setCountDownTimer(1 * 60 * 1000);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.e("SetLevel2PwdFirstFragment", "onDestroy");
        // Cancels the current timer so no further ticks reach a view that is being torn down.
        if (downTimer != null) {
            downTimer.cancel();
        }
    }

    public void setCountDownTimer(final long countDownTime) {
        // Each call builds a fresh timer without starting it; the caller decides when to call
        // timerStart.
        downTimer = new VerificationCountDownTimer(countDownTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                try {
                    if (tvGetCode != null) {
                        tvGetCode.setEnabled(false);
                        tvGetCode.setBackgroundResource(getDrawable("xt_btn_down_bg_e1"));
                        // Integer division shows whole seconds, so 42,700 ms remaining displays as
                        // "42s".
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

                // After a full countdown ends, downTimer is swapped for an unstarted 6-second
                // timer. The check against 6,000 stops that replacement from replacing itself
                // again when it finishes.
                if (countDownTime != 6 * 1000) {
                    setCountDownTimer(6 * 1000);
                }
            }
        };
    }

    /**
     * 解析 -->发送验证码
     */
    private void analyzeSendCodeResponse(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.optInt("code");
            // Only code 1 re-enables canClick, and any other code leaves the button gated until
            // the countdown finishes. The success toast also needs data.status to equal 1.
            if (code == 1) {
                JSONObject data = jsonObject.optJSONObject("data");
                int status = data.optInt("status");
                if (status == 1) {
                    ToastUtil.show(getActivity(), "发送验证成功");
                }
                canClick = true;
            }
        } catch (JSONException e) {
            LogUtils.e("SetLevel2PwdFirstFragment", "SendCode 数据解析异常");
            e.printStackTrace();
        }
    }
}
