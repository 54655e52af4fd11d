/*
 * Tells the server that the current session is ending, through the getUserLogintimeSum endpoint.
 * requestOffLine runs only when both the main account and the sub-account hold tokens, and it
 * sends just the main token. It logs the server's answer and changes no local login state. The
 * instance is a lazily created singleton.
 */
package com.ixtalor.paysdk.bean.model;

import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class OffLineModel {
    private static OffLineModel instance;
    private String TAG = "OffLineModel";

    public static OffLineModel getInstance() {
        if (instance == null) {
            instance = new OffLineModel();
        }
        return instance;
    }

    /**
     * 请求下线
     */
    public void requestOffLine() {
        LoginUserModel userInfo = LoginUserModel.getInstance();
        LoginSubUserModel user_play_info = LoginSubUserModel.getInstance();
        // Both tokens must be non-empty, but only the main account's token is put in the request;
        // if either is empty nothing is sent.
        if (userInfo != null && user_play_info != null &&
                !TextUtils.isEmpty(userInfo.getToken()) &&
                !TextUtils.isEmpty(user_play_info.getToken())) {

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("token", userInfo.getToken());
            HttpCom.POST(NetRequestURL.getUserLogintimeSum, new NetWorkCallback() {
                @Override
                public void onSuccess(String result, String tag) {
                    // Matches the tag passed to HttpCom.POST so that only this request's response
                    // is parsed.
                    if (tag.equals("getUserLogintimeSum")) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.optInt("code");
                            String msg = jsonObject.optString("msg");
                            // A code of 1 counts as success; either way the outcome is only logged
                            // together with the server's msg.
                            if (code == 1) {
                                LogUtils.e(TAG, "请求下线成功：" + msg);
                            } else {
                                LogUtils.e(TAG, "请求下线失败：" + msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Network failures and cancellations are ignored.
                @Override
                public void onFailure(String error, String tag) {

                }

                @Override
                public void onCancelled(Callback.CancelledException e, String tag) {

                }
            }, params, "getUserLogintimeSum");
        } else {
            LogUtils.e(TAG, "用户未登录！");
        }
    }

}
