/*
 * Lets a logged-in user change their password from a page whose back button and logout paths call
 * hideFrameLayout on the AccountActivity received in the intent. The submit handler checks the
 * three input fields locally, then posts the token, old password and new password twice to the
 * change-password endpoint through changePwdCallback. On code 1 that callback posts a logout using
 * the token returned in the response. When logout succeeds, the saved login is cleared, floating
 * UI is stopped, this activity finishes and the exit listener gets result code -5. When logout
 * fails, the listener gets -6.
 */
package com.ixtalor.paysdk.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalor.open.XTApiFactory;
import com.ixtalor.open.XTExitResult;
import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.model.LoginSubUserModel;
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

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class ChangePwdActivity extends XTBaseActivity {

    private static final String TAG = "ChangePwdActivity";
    private LinearLayout ll_back;
    private TextView xt_tv_title;
    private EditText xt_old_pwd;
    private EditText xt_new_pwd;
    private EditText xt_re_new_pwd;
    private Button xt_commit_change;

    /**
     * Copies of the three inputs, overwritten on every submit click and read only inside that
     * click handler.
     */
    private String old_pwd;
    private String new_pwd;
    private String re_new_pwd;
    /**
     * Account activity taken from the intent's serializable extra; the back button and both logout
     * outcomes call its hideFrameLayout.
     */
    AccountActivity accountContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_change_pwd"));

        ll_back = findViewById(getId("ll_back"));
        xt_tv_title = findViewById(getId("xt_tv_title"));
        xt_old_pwd = findViewById(getId("xt_old_pwd"));
        xt_new_pwd = findViewById(getId("xt_new_pwd"));
        xt_re_new_pwd = findViewById(getId("xt_re_new_pwd"));
        xt_commit_change = findViewById(getId("xt_commit_change"));
        // Must be set before any click, since the back listener and the logout callbacks both
        // dereference it.
        accountContext = (AccountActivity) getIntent().getSerializableExtra("accountContext");

        xt_tv_title.setText("修改密码");
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back does not finish this activity; it only asks the account activity to hide
                // its frame layout.
                accountContext.hideFrameLayout();
            }
        });

        xt_commit_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                old_pwd = xt_old_pwd.getText().toString();
                new_pwd = xt_new_pwd.getText().toString();
                re_new_pwd = xt_re_new_pwd.getText().toString();
                // Checks run in a fixed order and stop at the first failure, so only one toast
                // appears: old empty, new empty, confirmation empty, then mismatch. For example,
                // old "a", new "b1" and confirm "b2" pass the three empty checks and stop at the
                // mismatch toast.
                if (old_pwd.isEmpty()) {
                    ToastUtil.show(ChangePwdActivity.this, "请输入原密码");
                    return;
                } else if (new_pwd.isEmpty()) {
                    ToastUtil.show(ChangePwdActivity.this, "请输入新密码");
                    return;
                } else if (re_new_pwd.isEmpty()) {
                    ToastUtil.show(ChangePwdActivity.this, "请输入确认新密码");
                    return;
                } else if (!new_pwd.equals(re_new_pwd)) {
                    ToastUtil.show(ChangePwdActivity.this, "两次输入的新密码不一致");
                    return;
                }
                // Format is checked only after the two new values are known to be equal, so both
                // calls test the same string; the format rule itself is in Utils.verifyPassword.
                if (Utils.verifyPassword(new_pwd) && Utils.verifyPassword(re_new_pwd)) {
                    //调用接口完成密码修改
                    LoginUserModel userInfo = LoginUserModel.getInstance();
                    // With no user model or an empty token, nothing is sent and no message is
                    // shown.
                    if (userInfo != null) {
                        if (!TextUtils.isEmpty(userInfo.getToken())) {
                            Map<String, String> map = new HashMap<>();
                            map.put("token", userInfo.getToken());
                            map.put("old_password", old_pwd);
                            map.put("new_password", new_pwd);
                            map.put("new_again_password", re_new_pwd);
                            // The tag "changePassword" is what changePwdCallback matches on; its
                            // onSuccess ignores a response with any other tag.
                            HttpCom.POST(
                                    NetRequestURL.changePassword
                                    , changePwdCallback
                                    , map
                                    , "changePassword");
                        }
                    }

                } else {
                    ToastUtil.show(ChangePwdActivity.this, "输入密码格式错误");
                    return;
                }
            }
        });
    }

    /**
     * Handles the change-password response. Code 1 starts a logout, code 1001 goes to the shared
     * response handler, and any other code shows the server's msg in a toast. JSON parse errors
     * are only printed.
     */
    NetWorkCallback changePwdCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String result, String TAG_CODE) {
            if (TAG_CODE.equals("changePassword")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    if (code == 1) {
                        LogUtils.i(ChangePwdActivity.TAG, TAG_CODE + "修改密码成功");
                        //界面进行返回操作,需要重新登录
                        String token = jsonObject.optJSONObject("data").optJSONObject("userInfo").optString("token");
                        Map<String, String> map = new HashMap<>();
                        map.put("token", token);
                        HttpCom.POST(
                                NetRequestURL.logout
                                , new NetWorkCallback() {
                                    @Override
                                    public void onSuccess(String result, String TAG_CODE) {
                                        accountContext.hideFrameLayout();
                                        Log.e(ChangePwdActivity.TAG,"修改密码完成注销成功");
                                        XTApiFactory.getInstance().stopFloating(ChangePwdActivity.this);
                                        LoginUserModel userInfo = LoginUserModel.getInstance();
                                        if (userInfo != null) {
                                            if (!TextUtils.isEmpty(userInfo.getToken())) {
                                                //清空登录信息
                                                userInfo.clearUserLoginInfo(ChangePwdActivity.this);
                                            }
                                        }
                                        ToastUtil.show(ChangePwdActivity.this, "修改密码成功请重新登录");
                                        //修改密码返回登录页面
                                        finish();
                                        // The listener is still called after finish(), because
                                        // finish() only schedules teardown and the rest of this
                                        // method keeps running.
                                        XTExitResult xtExitResult = new XTExitResult();
                                        xtExitResult.mResultCode = XTExitResult.GPSDKResultCodeOfLogOffSucc;
                                        XTApiFactory.getInstance().getExitFromPersonInfo().onExitFinish(xtExitResult);

                                    }

                                    @Override
                                    public void onFailure(String ex, String TAG_CODE) {
                                        // On logout failure the saved login is not cleared and
                                        // floating UI is not stopped; the panel is hidden and -6
                                        // is reported.
                                        accountContext.hideFrameLayout();
                                        XTExitResult xtExitResult = new XTExitResult();
                                        xtExitResult.mResultCode = XTExitResult.GPSDKResultCodeOfLogOffFail;
                                        XTApiFactory.getInstance().getExitFromPersonInfo().onExitFinish(xtExitResult);
                                    }

                                    @Override
                                    public void onCancelled(Callback.CancelledException cex, String TAG_CODE) {

                                    }
                                }
                                , map
                                , "Logout");
                    } else {
                        String msg = new JSONObject(result).optString("msg");
                        if (code == 1001) {
                            //调用内部统一方法进行处理
                            ResponseCodeUtil.getInstance().responseDealWith(ChangePwdActivity.this, code, msg);
                        } else {
                            LogUtils.i(ChangePwdActivity.TAG, TAG_CODE + ":修改密码失败:" + msg);
                            ToastUtil.show(ChangePwdActivity.this, "修改密码失败:" + msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(String ex, String TAG_CODE) {
            // A network failure of the change request is only logged; the user sees no toast.
            LogUtils.i(ChangePwdActivity.TAG, TAG_CODE + "--->onFailure" + ex);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String TAG_CODE) {
            LogUtils.i(ChangePwdActivity.TAG, "onCancelled:");
        }
    };


}
