/*
 * Wraps a two-button alert telling the user that verification is required before paying. Confirm
 * and cancel clicks are forwarded to listeners read at click time, so they can be set before or
 * after showDialog. The dialog reference is kept so isVisible and dismissAllowingStateLoss act on
 * it; before showDialog they return false and do nothing.
 */
package com.ixtalor.sdk.ui.goods;

import android.app.FragmentManager;
import android.view.View;

import com.ixtalor.sdk.ui.common.MsgAlertDialog;

/**
 * 订单创建失败：充值前需要完成实名认证，去认证或取消充值
 */
public class OrderCreateFailureDialog {

    /**
     * Null until showDialog runs. Each call to showDialog replaces it, so only the latest alert is
     * tracked.
     */
    private MsgAlertDialog dialog;
    private View.OnClickListener onToAuthListener;
    private View.OnClickListener onCancelAuthListener;

    public void showDialog(FragmentManager manager) {
        dialog = new MsgAlertDialog.Builder()
                .setTitle("实名认证")
                .setMessage("根据国家相关规定，充值前需要完成实名认证")
                .setOnConfirmListener("去认证", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A listener left unset makes the button perform no extra action beyond
                        // the alert's own behaviour.
                        if (onToAuthListener != null) {
                            onToAuthListener.onClick(v);
                        }
                    }
                })
                .setOnCancelListener("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onCancelAuthListener != null) {
                            onCancelAuthListener.onClick(v);
                        }
                    }
                })
                .show(manager);
    }

    public void setOnToAuthListener(View.OnClickListener listener) {
        this.onToAuthListener = listener;
    }

    public void setOnCancelAuthListener(View.OnClickListener listener) {
        this.onCancelAuthListener = listener;
    }

    public boolean isVisible() {
        return dialog != null && dialog.isVisible();
    }

    public void dismissAllowingStateLoss() {
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
    }
}
