/*
 * Entry screen of phone rebinding: it shows the currently bound number taken from the hosting
 * BindPhoneActivity and, on request, checks whether the user has a security password. The update
 * button posts the login token for user info, and the result arrives in mNetWorkCallback rather
 * than in the fragment itself. When the response reports has_password 1, the shared
 * frameLayout_bind_phone container is switched to BindPhoneThreeFragment. When it reports 0, the
 * user is told to set a security password first.
 */
package com.ixtalor.paysdk.fragment;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtalor.paysdk.activity.BindPhoneActivity;
import com.ixtalor.paysdk.base.XTBaseFragment;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 绑定手机二
 */

public class BindPhoneTwoFragment extends XTBaseFragment {

    public static final String TAG = "BindPhoneTwoFragment";
    private TextView tvBindMobile;
    private TextView tvUpdateBindPhone;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout("xt_fragment_bind_phone_two"), container, false);

        tvBindMobile = view.findViewById(getId("xt_tv_bind_mobile"));
        tvUpdateBindPhone = view.findViewById(getId("xt_tv_update_bind_phone"));

        // The host must be a BindPhoneActivity; getMobile supplies the number both logged and
        // displayed.
        BindPhoneActivity activity = (BindPhoneActivity) getActivity();
        String mobile = activity.getMobile();
        LogUtils.e(TAG, mobile);
        tvBindMobile.setText("已绑定手机号:" + activity.getMobile());
        tvUpdateBindPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getUserInfo();
            }
        });
        return view;
    }

    //获取个人信息
    public void getUserInfo() {
        LoginUserModel userInfo = LoginUserModel.getInstance();
        // If the token is empty, no request is sent and the click has no visible effect.
        if (userInfo != null) {
            if (!TextUtils.isEmpty(userInfo.getToken())) {
                HashMap<String, String> map = new HashMap<>();
                map.put("token", userInfo.getToken());
                HttpCom.POST(NetRequestURL.getUserInfo, mNetWorkCallback, map, "getUserInfo");
            }
        }
    }

    /**
     * A separate callback object, since this fragment does not implement NetWorkCallback itself.
     * Only the getUserInfo request uses it.
     */
    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String result, String tag) {
            LogUtils.i(BindPhoneTwoFragment.TAG, tag + ":请求成功:" + result);
            // Responses that arrive after the fragment is detached are dropped before any toast or
            // fragment transaction.
            if (!isAdded()) return;
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                JSONObject data = jsonObject.optJSONObject("data");
                JSONObject userInfo = data != null ? data.optJSONObject("userInfo") : null;
                // -1 marks a missing data or userInfo object. It matches neither branch below, so
                // such a response does nothing.
                int has_password = userInfo != null ? userInfo.optInt("has_password") : -1;
                if (code == 1) {
                    if (has_password == 1) {  //已经设置了安全密码,进入验证原手机号
                        LogUtils.e(BindPhoneTwoFragment.TAG, "安全密码：" + has_password);
                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        // Replaces this screen in the shared container with the original-number
                        // check.
                        fragmentTransaction.replace(getId("frameLayout_bind_phone"), new BindPhoneThreeFragment());
                        fragmentTransaction.commit();
                    } else if (has_password == 0) { //未设置安全密码
                        ToastUtil.show(getActivity(), "请先设置安全密码");
                    }
                } else {
                    // On failure codes the server message is only logged; the user sees no toast.
                    String msg = jsonObject.optString("msg");
                    LogUtils.e(BindPhoneTwoFragment.TAG, "个人信息获取失败" + msg);
                }
            } catch (JSONException e) {
                LogUtils.e(BindPhoneTwoFragment.TAG, "个人信息获取异常");
                e.printStackTrace();
            }
        }
        @Override
        public void onFailure(String ex, String tag) {
            LogUtils.i(BindPhoneTwoFragment.TAG, tag + "--->onFailure:  " + ex);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            LogUtils.i(BindPhoneTwoFragment.TAG, "onCancelled:");
        }
    };
}
