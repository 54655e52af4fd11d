/*
 * Asks the server for the logged-in main account's anti-addiction status and hands the returned
 * status code to the game. requestAntiAddictionInfo reads the token from the shared LoginUserModel
 * and posts it to the getUserIndulge endpoint. On a successful response it passes the status
 * through the AnnounceTimeCallBack held by XTApiFactory. Other outcomes end in a log line or
 * nothing, and the instance is a lazily created singleton.
 */
package com.ixtalor.paysdk.bean.model;

import com.ixtalor.open.AnnounceTimeCallBack;
import com.ixtalor.open.XTApiFactory;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class AntiAddictionModel {
    private static AntiAddictionModel instance;
    private String TAG = "AntiAddictionModel";

    /**
     * Creates the single instance on the first call and returns that same object afterwards.
     */
    public static AntiAddictionModel getInstance() {
        if (instance == null) {
            instance = new AntiAddictionModel();
        }
        return instance;
    }

    /**
     * 请求防沉迷消息
     */
    public void requestAntiAddictionInfo() {
        LoginUserModel userInfo = LoginUserModel.getInstance();
        // Only the main account's token is needed here; an empty token means no request is sent,
        // just a log line.
        if (!TextUtils.isEmpty(userInfo.getToken())) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("token", userInfo.getToken());
            HttpCom.POST(NetRequestURL.getUserIndulge, new NetWorkCallback() {
                @Override
                public void onSuccess(String result, String tag) {
                    // The tag is the last argument given to HttpCom.POST, and this check makes the
                    // handler parse only its own response.
                    if (tag.equals("getUserIndulge")) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.optInt("code");
                            String msg = jsonObject.optString("msg");
                            JSONObject data = jsonObject.optJSONObject("data");
                            // The status defaults to 0 when the data object is absent:
                            // {"code":1,"data":{"code":2}} sends "2" to the game, while {"code":1}
                            // sends "0".
                            int anticode=data != null ? data.optInt("code") : 0;
                            if (code == 1) {
                                LogUtils.e(TAG, "请求防沉迷成功code：" + anticode);
                                XTApiFactory xtApiFactory = XTApiFactory.getInstance();
                                AnnounceTimeCallBack announceTimeCallBack = xtApiFactory.getAnnounceTimeCallBack();
                                announceTimeCallBack.callback(anticode + "");
                            } else {
                                LogUtils.e(TAG, "请求防沉迷失败：" + msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Network failures and cancellations are dropped, so the game gets no callback in
                // those cases.
                @Override
                public void onFailure(String error, String tag) {

                }

                @Override
                public void onCancelled(Callback.CancelledException e, String tag) {

                }
            }, params, "getUserIndulge");
        } else {
            LogUtils.e(TAG, "用户未登录！");
        }
    }

}
