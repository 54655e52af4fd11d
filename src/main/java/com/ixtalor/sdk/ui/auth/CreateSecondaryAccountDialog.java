/*
 * Non-cancelable dialog for adding a secondary account. Confirm passes the trimmed nickname, which
 * may be empty, to onCallback, and the switch button runs its own callback. Neither action
 * dismisses the dialog, so the callback owner must close it.
 */
package com.ixtalor.sdk.ui.auth;

import android.view.View;
import android.widget.EditText;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ViewHelper;

/**
 * 添加小号：昵称可不填
 */
public class CreateSecondaryAccountDialog extends BaseDialogFragment {

    /**
     * Receives an empty string when no nickname is typed.
     */
    private Callback.Callable<String> onCallback;
    private Runnable onSwitchAccountCallback;

    public void setOnCallback(Callback.Callable<String> onCallback) {
        this.onCallback = onCallback;
    }

    public void setOnSwitchAccountCallback(Runnable callback) {
        this.onSwitchAccountCallback = callback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_create_secondary_account";
    }

    @Override
    protected void initView(View view) {
        final EditText nicknameEdit = findViewById(view, "xt_edit_nickname");
        ViewHelper.setSingleClick(findViewById(view, "xt_tv_confirm"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCallback != null) {
                    // Trimming makes a whitespace-only nickname arrive as an empty string.
                    onCallback.call(TextHelper.getEditText(nicknameEdit).trim());
                }
            }
        });
        findViewById(view, "xt_tv_switch_account").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSwitchAccountCallback != null) {
                    onSwitchAccountCallback.run();
                }
            }
        });
    }

    @Override
    protected void initData() {
        setCancelable(false);
    }
}
