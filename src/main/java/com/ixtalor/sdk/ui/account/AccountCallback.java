/*
 * Adapts a network callback for the account pages. prepare turns the raw response text into a
 * ResultBody. onSuccess then routes on its code to onResult, the token-expired dialog or
 * onFailure. Subclasses supply onResult and may override onFailure; errors and cancellations are
 * only logged.
 */
package com.ixtalor.sdk.ui.account;

import android.app.Activity;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.ui.auth.TokenExceedAlertDialog;
import com.ixtalor.sdk.ui.data.api.ResultBody;

import org.json.JSONObject;

/**
 * 个人中心各页面的请求回调：code为1时交出data；1001时提示重新登录；其他code提示msg；网络异常只记日志
 */
public abstract class AccountCallback implements Callback.PrepareCallback<String, ResultBody<Object>> {

    /**
     * Host activity, needed to show the token-expired dialog on code 1001.
     */
    private final Activity activity;

    public AccountCallback(Activity activity) {
        this.activity = activity;
    }

    /**
     * 请求成功
     *
     * @param data 接口的data：JSONObject，或字符串等
     */
    protected abstract void onResult(Object data);

    /**
     * 请求失败（code不为1且不为1001）
     */
    protected void onFailure(String msg) {
        ToastHelper.show(msg);
    }

    @Override
    public ResultBody<Object> prepare(String jsonString) throws Throwable {
        // Text that is not valid JSON makes this constructor throw, so prepare fails before
        // onSuccess is reached.
        JSONObject json = new JSONObject(jsonString);
        // Missing keys do not throw: opt gives null data, optInt gives 0 and optString gives an
        // empty string, so a body without "code" ends in onFailure with an empty message.
        return ResultBody.create(json.opt("data"), json.optInt("code"), json.optString("msg"));
    }

    @Override
    public void onSuccess(ResultBody<Object> result) {
        if (result.getCode() == 1) {
            onResult(result.getData());
        } else if (result.getCode() == 1001) {
            // Code 1001 calls neither onResult nor onFailure, so anything a subclass does in
            // onFailure, such as leaving the page, does not happen here.
            TokenExceedAlertDialog.show(activity);
        } else {
            onFailure(result.getMsg());
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        // Network errors show no toast; the user sees nothing and the message only goes to the
        // log.
        LogHelper.e(ex.getMessage());
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
        LogHelper.e(cex.getMessage());
    }
}
