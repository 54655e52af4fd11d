/*
 * Real-name verification screen. Two text watchers keep the trimmed name and id number in fields
 * as the user types. The next button checks those fields in a fixed order and, if a logged-in user
 * with a token exists, posts the name, id number and token. The callback then switches between two
 * panels: the input panel, and a verified panel that shows the submitted values. On success it
 * also stores the id number on the LoginUserModel singleton.
 */
package com.ixtalor.paysdk.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalor.paysdk.base.XTBaseActivity;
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

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 实名认证
 */
public class AuthenticationActivity extends XTBaseActivity {

    private EditText etRealName;
    private EditText etIdCard;
    private TextView tvNext;
    private TextView tvBack;
    public static final String TAG = "AuthenticationActivity";
    /**
     * lldoAuth is the input panel and llisAuth the verified panel; the code always shows exactly
     * one of them.
     */
    private LinearLayout lldoAuth;
    private LinearLayout llisAuth;
    private TextView tvVerifiedRealName, tvVerifiedIdCard;
    /**
     * Cached, trimmed copies of the inputs; both the click handler and the success callback read
     * these, not the EditTexts.
     */
    private String realName;
    private String idCard;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayout("xt_activity_authentication"));

        etRealName = findViewById(getId("xt_et_real_name"));
        etIdCard = findViewById(getId("xt_et_id_card"));
        tvNext = findViewById(getId("xt_tv_next"));
        tvBack = findViewById(getId("xt_authentication_back"));
        lldoAuth = findViewById(getId("xt_authentication_first"));
        llisAuth = findViewById(getId("xt_authentication_two"));
        tvVerifiedRealName = findViewById(getId("xt_tv_verified_real_name"));
        tvVerifiedIdCard = findViewById(getId("xt_tv_verified_id_card"));
        // Seeds the caches with any prefilled text, so they are "" rather than null before the
        // first edit.
        realName = etRealName.getText().toString().trim();
        idCard = etIdCard.getText().toString().trim();

        // The screen always opens on the input panel, whatever the user's stored verification
        // state.
        lldoAuth.setVisibility(View.VISIBLE);
        llisAuth.setVisibility(View.GONE);

        //真实姓名
        etRealName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Updated after every edit, so typing "  张三 " leaves realName as "张三".
                realName = etRealName.getText().toString().trim();
            }
        });

        //身份证号码
        etIdCard.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same trimming as the name field, so leading or trailing spaces never reach the
                // validity check or the request.
                idCard = etIdCard.getText().toString().trim();
            }
        });

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuthenticationActivity.this.finish();
            }
        });

        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty name, illegal name, empty id, illegal id. Only the
                // first failure shows a toast, e.g. with both fields empty the user sees only
                // "请输入真实姓名".
                if ("".equals(realName)) {
                    ToastUtil.show(AuthenticationActivity.this, "请输入真实姓名");
                } else if (!Utils.isLegalName(realName)) {
                    ToastUtil.show(AuthenticationActivity.this, "请输入正确真实姓名");
                } else if ("".equals(idCard)) {
                    ToastUtil.show(AuthenticationActivity.this, "请输入证件号码");
                }else if (!Utils.isLegalId(idCard)) {
                    ToastUtil.show(AuthenticationActivity.this, "请输入正确的证件号码");
                }  else {

                    LoginUserModel userInfo = LoginUserModel.getInstance();

                    // With no user or an empty token nothing is sent and no message is shown.
                    if ((userInfo != null) && (!TextUtils.isEmpty(userInfo.getToken()))) {
                        //Token值
                        HashMap<String, String> map = new HashMap<>();

                        map.put("realname", realName);
                        map.put("idcard", idCard);
                        map.put("token", userInfo.getToken());

                        // The "verified" tag routes the reply to the matching branch in onSuccess.
                        HttpCom.POST(NetRequestURL.userVerified, mNetWorkCallback, map, "verified");
                    }
                }
            }
        });
    }

    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String response, String tag) {

            LogUtils.i(TAG, tag + ":请求成功:" + response);

            // Replies with any other tag are ignored.
            if (tag.equals("verified")) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    //得到对象data
                    JSONObject objectData = jsonObject.optJSONObject("data");

                    int code = jsonObject.optInt("code");
                    if (code == 1) {
                        // On success the verified panel shows the current cached values and
                        // replaces the input panel.
                        ToastUtil.show(AuthenticationActivity.this, "认证成功");
                        tvVerifiedRealName.setText(realName);
                        tvVerifiedIdCard.setText(idCard);
                        // Records the id number on the shared user model so it is held beyond this
                        // screen.
                        LoginUserModel.getInstance().setIdcard(idCard);
                        lldoAuth.setVisibility(View.GONE);
                        llisAuth.setVisibility(View.VISIBLE);
                    } else {
                        // Any non-1 code puts the input panel back so the user can retry.
                        lldoAuth.setVisibility(View.VISIBLE);
                        llisAuth.setVisibility(View.GONE);
                        String msg = jsonObject.optString("msg");
                        // Code 1001 is handed to ResponseCodeUtil; every other failure code shows
                        // the server's msg in a toast, e.g. "认证失败:" followed by the text.
                        if (code == 1001) {
                            ResponseCodeUtil.getInstance().responseDealWith(AuthenticationActivity.this, code, msg);
                        } else {
                            ToastUtil.show(AuthenticationActivity.this, "认证失败:" + msg);
                        }
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON is only printed, and the panels keep their
                    // state.
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(String error, String tag) {
            // Failures and cancellations are only logged, so the button gives no feedback in these
            // cases.
            LogUtils.i(TAG, tag + "--->onFailure:  " + error);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            LogUtils.i(TAG, "onCancelled:");
        }
    };
}
