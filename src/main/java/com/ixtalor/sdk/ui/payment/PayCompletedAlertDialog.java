/*
 * Shows a one-button alert with the payment outcome, and on confirm passes that outcome to a
 * callback. show returns the wrapper so the callback can be attached after showing. The click
 * reads the field when it fires, so setting it before the user taps is enough.
 */
package com.ixtalor.sdk.ui.payment;

import android.app.FragmentManager;
import android.view.View;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.ui.common.MsgAlertDialog;

/**
 * 支付结果提示，确定后回调是否支付成功
 */
public class PayCompletedAlertDialog {

    private Callback.Callable<Boolean> onCompletedCallback;

    public static PayCompletedAlertDialog show(FragmentManager manager, final boolean isSuccess) {
        final PayCompletedAlertDialog dialog = new PayCompletedAlertDialog();
        new MsgAlertDialog.Builder()
                .setTitle("提示")
                .setMessage(isSuccess ? "支付成功" : "支付未完成")
                .setCancelButtonEnable(false)
                .setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no callback set, the click delivers no result.
                        if (dialog.onCompletedCallback != null) {
                            dialog.onCompletedCallback.call(isSuccess);
                        }
                    }
                })
                .show(manager);
        return dialog;
    }

    public void setOnCompletedCallback(Callback.Callable<Boolean> callback) {
        this.onCompletedCallback = callback;
    }
}
