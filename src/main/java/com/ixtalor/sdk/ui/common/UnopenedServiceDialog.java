/*
 * Shows a non-cancelable notice that the server is not open yet, with a message and opening time
 * taken from the fragment arguments and a single exit button. The button dismisses the dialog and
 * then calls the exit callback if one was set.
 */
package com.ixtalor.sdk.ui.common;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.open.api.OnExitGameCallbacks;

/**
 * 暂未开服：显示开服时间，可退出游戏
 */
public class UnopenedServiceDialog extends BaseDialogFragment {

    private OnExitGameCallbacks onExitGameCallbacks;

    /**
     * Builds the arguments that initView reads under the keys time and msg; the caller must pass
     * this bundle as the fragment's arguments before showing it.
     */
    public static Bundle toBundle(String time, String msg) {
        Bundle bundle = new Bundle();
        bundle.putString("time", time);
        bundle.putString("msg", msg);
        return bundle;
    }

    public void setOnExitGameCallbacks(OnExitGameCallbacks callbacks) {
        this.onExitGameCallbacks = callbacks;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_unopened_service";
    }

    @Override
    protected void initView(View view) {
        TextView message = findViewById(view, "xt_tv_message");
        TextView time = findViewById(view, "xt_tv_open_time");
        message.setText(getArguments().getString("msg"));
        time.setText("开服时间：" + getArguments().getString("time"));
        findViewById(view, "xt_tv_exit_game").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (onExitGameCallbacks != null) {
                    onExitGameCallbacks.onCallback();
                }
            }
        });
    }

    @Override
    protected void initData() {
        setCancelable(false);
    }
}
