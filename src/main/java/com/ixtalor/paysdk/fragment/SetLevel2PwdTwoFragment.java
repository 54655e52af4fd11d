/*
 * Collects the new secondary password twice, checks it locally, and posts it to the modPayPassword
 * endpoint. The post also carries the SMS code and phone number that the host activity holds from
 * the verification step. Watchers keep pwd and rePwd current, while the code is read once when the
 * view is created. A reply with code 1 resets the host's page count, hides its frame, clears the
 * inputs and fires the shared success callback. Code 1001 is passed to ResponseCodeUtil, and any
 * other code shows the server message and hides the frame.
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

import com.ixtalor.paysdk.activity.SetLevel2PwdActivity;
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

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class SetLevel2PwdTwoFragment extends XTBaseFragment {
    /* 面板标示*/
    public static final String TAG = "BindPhoneTwoFragment";
    private EditText etLevel2Pwd, etLevel2RePwd;
    private TextView tvSetLevel2PwdConfirm;
    private String pwd = "";    //第一次输入安全密码
    private String rePwd = "";  //重复输入安全密码
    private String code = "";    //验证码



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout("xt_fragment_set_level2_pwd_two"), container, false);

        etLevel2Pwd = view.findViewById(getId("xt_et_level2_pwd"));
        etLevel2RePwd = view.findViewById(getId("xt_et_level2_repwd"));
        tvSetLevel2PwdConfirm = view.findViewById(getId("xt_tv_set_level2_pwd_confirm"));

        // Seeded from the views so pwd and rePwd reflect any initial text. After this, only the
        // watchers update them.
        pwd = etLevel2Pwd.getText().toString();
        rePwd = etLevel2RePwd.getText().toString();

        //获取验证码
        SetLevel2PwdActivity activity = (SetLevel2PwdActivity) getActivity();
        // Read once at view creation, so the host must already hold the code saved by the
        // verification step. Later changes to it are not seen here.
        code = activity.getCode();
        LogUtils.e(TAG, "验证码:******");

        etLevel2Pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                pwd = etLevel2Pwd.getText().toString();
            }
        });
        //重复输入安全密码
        etLevel2RePwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                rePwd = etLevel2RePwd.getText().toString();
            }
        });
        //完成设置
        tvSetLevel2PwdConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty first entry, empty second entry, mismatch, then
                // length. The first failing check shows its toast and nothing is posted.
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtil.show(getActivity(), "请输入安全密码");
                } else if (TextUtils.isEmpty(rePwd)) {
                    ToastUtil.show(getActivity(), "请再次输入安全密码");
                } else if (!pwd.equals(rePwd)) {
                    ToastUtil.show(getActivity(), "两次输入的密码不一直");
                } else if (pwd.length() < 6 || rePwd.length() < 6) {
                    ToastUtil.show(getActivity(), "安全密码必须为6位数字");
                } else {
                    LoginUserModel loginUserModel = LoginUserModel.getInstance();
                    // Without a logged-in user and token, the tap does nothing and shows no
                    // message.
                    if (loginUserModel != null && !TextUtils.isEmpty(loginUserModel.getToken())) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("pay_password", pwd);
                        map.put("sms_code", code);
                        map.put("token", loginUserModel.getToken());
                        map.put("type", "modPayPassword");
                        // activity is the local captured in onCreateView, and its phone was saved
                        // by the verification step before this fragment was shown.
                        map.put("mobile", activity.getPhone());

                        HttpCom.POST(NetRequestURL.modPayPassword, mNetWorkCallback, map, "SetLevel2Pwd");
                    }
                }

            }
        });
        return view;
    }

    /* 回调监听 */
    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(final String result, final String tag) {
            LogUtils.i("BindPhoneTwoFragment", tag + ":请求成功:" + result);
            // isAdded() keeps the getActivity() calls below from running after the fragment has
            // been detached.
            if (tag.equals("SetLevel2Pwd") && isAdded()) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    jsonObject.optJSONObject("data");
                    int code = jsonObject.optInt("code");
                    // The success callback from CallbackUtil must be set by this point, since
                    // setOnSuccessCallback is called on it directly.
                    if (code == 1) {
                        SetLevel2PwdActivity activity = (SetLevel2PwdActivity) getActivity();
                        activity.setNumberPages(1);
                        ToastUtil.show(getActivity(), "设置成功");
                        activity.accountContext.hideFrameLayout();
                        etLevel2Pwd.setText("");
                        etLevel2RePwd.setText("");
                        CallbackUtil.getInstance().getSuccessCallback().setOnSuccessCallback();
                    } else
                    //获取错误信息
                    {
                        String msg = jsonObject.optString("msg");
                        // For 1001, the server's msg goes to ResponseCodeUtil, and the inputs and
                        // frame are left as they are.
                        if (code == 1001) {
                            ResponseCodeUtil.getInstance().responseDealWith(getActivity(), code, msg);
                        } else {
                            // Any other code shows the msg, hides the frame and clears both
                            // inputs, so a retry starts empty.
                            SetLevel2PwdActivity activity = (SetLevel2PwdActivity) getActivity();
                            ToastUtil.show(getActivity(), "设置失败:" + msg);
                            activity.accountContext.hideFrameLayout();
                            etLevel2Pwd.setText("");
                            etLevel2RePwd.setText("");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        // Network failures and cancellations are only logged, and the user sees no message.
        @Override
        public void onFailure(String result, String tag) {
            LogUtils.i("BindPhoneTwoFragment", tag + "--->onFailure:  " + result);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            LogUtils.i("BindPhoneTwoFragment", "onCancelled:");
        }
    };
}
