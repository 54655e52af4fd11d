/*
 * Collects a real name and an ID number in a full-screen dialog, checks them locally with isLegal,
 * and posts them with the account token to userVerified. On success it closes and passes the
 * server's values, falling back to what was typed, to OnVerifiedCallback. The back button is
 * hidden when the dialog is forced; otherwise it closes the dialog and runs the cancel callback.
 * The dialog is not cancelable, so besides a successful check those buttons are its only exits.
 */
package com.ixtalor.sdk.ui.realname;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ixtalor.paysdk.utils.Utils;
import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.ui.account.AccountCallback;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.db.AccountManager;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 实名认证：输入真实姓名与身份证号码，提交认证（userVerified）
 */
public class RealNameAuthDialog extends BaseDialogFragment {

    /**
     * 认证成功：姓名、身份证号码、pi与年龄
     */
    public interface OnVerifiedCallback {

        void onVerified(String realName, String idCard, String pi, int age);
    }

    /**
     * Both callbacks are set by the caller before showing, and either may be null, in which case
     * it is skipped.
     */
    private OnVerifiedCallback onVerifiedCallback;
    private Runnable onCancelCallback;

    /**
     * Stores the force flag under "is_force", the key initView reads back.
     */
    public static Bundle toBundle(boolean isForce) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_force", isForce);
        return bundle;
    }

    public void setOnVerifiedCallback(OnVerifiedCallback callback) {
        this.onVerifiedCallback = callback;
    }

    public void setOnCancelCallback(Runnable callback) {
        this.onCancelCallback = callback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_activity_authentication";
    }

    @Override
    protected String dialogStyle() {
        return "XTSDK.ThemeOverlay.FullScreen.AlertDialog";
    }

    @Override
    protected void initView(View view) {
        final EditText etRealName = findViewById(view, "xt_et_real_name");
        final EditText etIdCard = findViewById(view, "xt_et_id_card");
        View back = findViewById(view, "xt_authentication_back");
        // With no arguments the dialog counts as not forced, so the back button stays visible.
        boolean isForce = getArguments() != null && getArguments().getBoolean("is_force");
        back.setVisibility(isForce ? View.GONE : View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before running the cancel callback, so the caller is notified after
                // the dialog is gone.
                dismissAllowingStateLoss();
                if (onCancelCallback != null) {
                    onCancelCallback.run();
                }
            }
        });
        ViewHelper.setSingleClick(findViewById(view, "xt_tv_next"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String realName = TextHelper.getEditText(etRealName);
                String idCard = TextHelper.getEditText(etIdCard);
                // A failed check only shows a toast and sends no request.
                if (isLegal(realName, idCard)) {
                    verify(realName, idCard);
                }
            }
        });
    }

    /**
     * 检查姓名与身份证号码，不正确时提示
     */
    public static boolean isLegal(String realName, String idCard) {
        // Checks run in order and stop at the first failure, so one toast at most is shown. For
        // example, an empty name with a bad ID shows only "请输入真实姓名".
        if (TextHelper.isEmpty(realName)) {
            ToastHelper.show("请输入真实姓名");
        } else if (!Utils.isLegalName(realName)) {
            ToastHelper.show("请输入正确真实姓名");
        } else if (TextHelper.isEmpty(idCard)) {
            ToastHelper.show("请输入证件号码");
        } else if (!Utils.isLegalId(idCard)) {
            ToastHelper.show("请输入正确的证件号码");
        } else {
            return true;
        }
        return false;
    }

    @Override
    protected void initData() {
        setCancelable(false);
    }

    /**
     * Reads the token from the stored account when submit is pressed, not when the dialog opens.
     */
    private void verify(final String realName, final String idCard) {
        HashMap<String, String> params = new HashMap<>();
        params.put("realname", realName);
        params.put("idcard", idCard);
        params.put("token", AccountManager.with().getToken());
        ClientRequest.with().post(HostConstants.userVerified, params, new AccountCallback(getActivity()) {
            @Override
            protected void onResult(Object data) {
                ToastHelper.show("认证成功");
                dismissAllowingStateLoss();
                // Treats the success result as a JSONObject. A missing realname or idcard falls
                // back to the typed value, pi falls back to "" and age to 0.
                JSONObject json = (JSONObject) data;
                if (onVerifiedCallback != null) {
                    onVerifiedCallback.onVerified(json.optString("realname", realName),
                            json.optString("idcard", idCard), json.optString("pi"), json.optInt("age"));
                }
            }

            @Override
            protected void onFailure(String msg) {
                // The dialog stays open on failure, so the user can correct the entry and submit
                // again.
                ToastHelper.show("认证失败:" + msg);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Shows a network toast, then still lets the base callback handle the error.
                ToastHelper.show("网络异常");
                super.onError(ex, isOnCallback);
            }
        });
    }
}
