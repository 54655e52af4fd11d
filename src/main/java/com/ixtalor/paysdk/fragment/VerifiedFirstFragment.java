/*
 * Collects a real name and ID number for the first verification step and submits them with the
 * login token under the request tag "verified". Two text watchers keep trimmed copies of both
 * fields current. The click listener checks those copies in order before it posts. The shared
 * callback then works with the hosting VerifiedActivity. On code 1 it stores the values there,
 * sets page 1, hides its frame layout, clears the inputs and fires the global success callback.
 * Code 1001 goes to ResponseCodeUtil, and any other code shows the server message and resets the
 * form.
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

import com.ixtalor.paysdk.activity.VerifiedActivity;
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

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 实名制第一步的Fragment
 */

public class VerifiedFirstFragment extends XTBaseFragment {

    /**
     * Log tag used by the network callback.
     */
    public static final String TAG = "VerifiedFirstFragment";

    private TextView tvNext;

    private EditText etRealName;

    private EditText etIdCard;

    /**
     * Trimmed copy of the name field. The watcher keeps it current, and both the click checks and
     * the success handler read it.
     */
    private String realName;

    /**
     * Trimmed copy of the ID field, kept in the same way as realName.
     */
    private String idCard;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout("xt_fragment_verified_first"), container, false);
        etRealName = view.findViewById(getId("xt_et_real_name"));
        etIdCard = view.findViewById(getId("xt_et_id_card"));
        tvNext = view.findViewById(getId("xt_tv_next"));

        // Fills both copies before any typing, so the first click compares real strings and not
        // null.
        realName = etRealName.getText().toString().trim();
        idCard = etIdCard.getText().toString().trim();

        etRealName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Re-reads the whole field after every edit and trims it, so input of only spaces
                // counts as empty.
                realName = etRealName.getText().toString().trim();
            }
        });

        etIdCard.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                idCard = etIdCard.getText().toString().trim();
            }
        });

        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks stop at the first failure. For example, an empty name together with a
                // bad ID shows only the prompt to enter a name.
                if ("".equals(realName)) {
                    ToastUtil.show(getActivity(), "请输入真实姓名");
                } else if (!Utils.isLegalName(realName)) {
                    ToastUtil.show(getActivity(), "请输入正确真实姓名");
                } else if ("".equals(idCard)) {
                    ToastUtil.show(getActivity(), "请输入证件号码");
                } else if (!Utils.isLegalId(idCard)) {
                    ToastUtil.show(getActivity(), "请输入正确的证件号码");
                } else {
                    LoginUserModel userInfo = LoginUserModel.getInstance();
                    // Without a user model or a non-empty token, the tap sends nothing and shows
                    // no message.
                    if (userInfo != null && !TextUtils.isEmpty(userInfo.getToken())) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("realname", realName);
                        map.put("idcard", idCard);
                        map.put("token", userInfo.getToken());
                        // The "verified" tag is how mNetWorkCallback matches this response to the
                        // request.
                        HttpCom.POST(NetRequestURL.userVerified, mNetWorkCallback, map, "verified");
                    }
                }
            }
        });
        return view;
    }

    /**
     * Shared handler for the verification request. It acts only on the "verified" tag.
     */
    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String result, String tag) {
            LogUtils.i(TAG, tag + ":请求成功:" + result);
            // isAdded() skips responses that arrive after the fragment has left its activity,
            // because getActivity() would then be null.
            if (tag.equals("verified") && isAdded()) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    if (code == 1) {
                        VerifiedActivity activity = (VerifiedActivity) getActivity();
                        // The values are copied into the activity before the fields are cleared.
                        // Clearing fires the watchers, which reset realName and idCard to "".
                        activity.setRealName(realName);
                        activity.setIdCard(idCard);
                        activity.setNumberPages(1);
                        ToastUtil.show(getActivity(), "认证成功");
                        activity.accountContext.hideFrameLayout();
                        etRealName.setText("");
                        etIdCard.setText("");
                        // Reports success through the callback held by CallbackUtil.
                        CallbackUtil.getInstance().getSuccessCallback().setOnSuccessCallback();
                    } else {
                        String msg = jsonObject.optString("msg");
                        if (code == 1001) {
                            // Code 1001 is handed to ResponseCodeUtil with the server message, and
                            // the inputs stay as typed.
                            ResponseCodeUtil.getInstance().responseDealWith(getActivity(), code, msg);
                        } else {
                            VerifiedActivity activity = (VerifiedActivity) getActivity();
                            ToastUtil.show(getActivity(), "认证失败:" + msg);
                            activity.accountContext.hideFrameLayout();
                            etRealName.setText("");
                            etIdCard.setText("");
                        }

                    }
                } catch (JSONException e) {
                    // A response that is not valid JSON only prints a stack trace, so the user
                    // sees nothing.
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(String result, String tag) {
            // Failures and cancellations are only logged and change no view or state.
            LogUtils.i(TAG, tag + "--->onFailure:  " + result);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            LogUtils.i(TAG, "onCancelled:");
        }

    };
}
