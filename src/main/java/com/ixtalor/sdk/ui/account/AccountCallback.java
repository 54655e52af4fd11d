package com.ixtalor.sdk.ui.account;

import android.app.Activity;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.task.TaskControllerImpl;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.ui.auth.AuthType;
import com.ixtalor.sdk.ui.auth.TokenExceedAlertDialog;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.Account;

import org.json.JSONObject;

/**
 * 个人中心各页面的请求回调：code为1时交出data；1001时提示重新登录；其他code提示msg；网络异常只记日志
 */
public abstract class AccountCallback implements Callback.PrepareCallback<String, ResultBody<Object>> {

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
        JSONObject json = new JSONObject(jsonString);
        return ResultBody.create(json.opt("data"), json.optInt("code"), json.optString("msg"));
    }

    @Override
    public void onSuccess(ResultBody<Object> result) {
        if (result.getCode() == 1) {
            onResult(result.getData());
        } else if (result.getCode() == 1001) {
            TokenExceedAlertDialog.show(activity);
        } else {
            onFailure(result.getMsg());
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        LogHelper.e(ex.getMessage());
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
        LogHelper.e(cex.getMessage());
    }

    /**
     * 保存修改后的本地账号，保存完成后在主线程执行onSaved
     */
    public static void saveAccount(Account account, final Runnable onSaved) {
        AccountManager.with().save(account, account.getUsername(), AuthType.APP_AUTH, new Callback.Callable<Boolean>() {
            @Override
            public void call(Boolean isSaveCompleted) {
                TaskControllerImpl.with().post(onSaved);
            }
        });
    }
}
