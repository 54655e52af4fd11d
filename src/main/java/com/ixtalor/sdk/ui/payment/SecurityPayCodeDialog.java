/*
 * Shows a non-cancelable dialog that reads a security password and passes it to one callback on
 * submit, while cancel only closes the dialog.
 */
package com.ixtalor.sdk.ui.payment;

import android.view.View;
import android.widget.EditText;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;

/**
 * 输入安全密码（二级密码），作为支付的pay_token
 */
public class SecurityPayCodeDialog extends BaseDialogFragment {

    /**
     * Receives the entered password on submit. It may stay null, and then submitting only closes
     * the dialog.
     */
    private Callback.Callable<String> onCallback;

    public void setOnCallback(Callback.Callable<String> callback) {
        this.onCallback = callback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_input_password";
    }

    @Override
    protected void initView(View view) {
        final EditText etPassword = findViewById(view, "xt_et_password");
        findViewById(view, "xt_tv_submit").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = TextHelper.getEditText(etPassword);
                if (TextHelper.isEmpty(password)) {
                    ToastHelper.show("请输入安全密码");
                    return;
                }
                // An empty entry has already returned with a toast and kept the dialog open. Here
                // the dialog is dismissed first, so the callback runs after it is closed.
                dismissAllowingStateLoss();
                if (onCallback != null) {
                    onCallback.call(password);
                }
            }
        });
        // Cancel dismisses without calling onCallback, so the caller gets no notice that the user
        // backed out.
        findViewById(view, "xt_tv_cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    protected void initData() {
        // Back presses and outside taps do not close the dialog, so only the two buttons can.
        setCancelable(false);
    }
}
