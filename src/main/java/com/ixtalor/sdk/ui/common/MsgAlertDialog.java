/*
 * Builds and shows a generic confirm dialog. A Builder gathers the title, message, button labels
 * and listeners, and its show method creates the fragment, hands it the builder and shows it. When
 * the view is created, the fragment copies the builder's values into its text views and wraps both
 * button listeners so that each tap first dismisses the dialog and then calls the listener.
 */
package com.ixtalor.sdk.ui.common;

import android.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;

/**
 * 提示框：标题、内容、取消与确认按钮，点击按钮后关闭
 */
public class MsgAlertDialog extends BaseDialogFragment {

    /**
     * Assigned by Builder.show before showDialog and read in initView, so it must be set before
     * the view is built.
     */
    private Builder builder;

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_confirm";
    }

    @Override
    protected void initView(View view) {
        TextView title = findViewById(view, "xt_tv_title");
        TextView content = findViewById(view, "xt_tv_content");
        TextView cancel = findViewById(view, "xt_tv_confirm_cancel");
        TextView confirm = findViewById(view, "xt_tv_confirm_submit");
        title.setText(builder.title);
        content.setText(builder.message);
        confirm.setText(builder.confirmLabel);
        cancel.setText(builder.cancelLabel);
        // GONE rather than INVISIBLE, so a disabled cancel button takes no space in the layout.
        cancel.setVisibility(builder.cancelButtonEnable ? View.VISIBLE : View.GONE);
        setOnClick(confirm, builder.onConfirmListener);
        setOnClick(cancel, builder.onCancelListener);
    }

    @Override
    protected void initData() {
        setCancelable(false);
    }

    private void setOnClick(View button, final View.OnClickListener listener) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allowing state loss keeps a tap after the activity has saved its state from
                // throwing; the listener then runs with the dialog already closing.
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public static class Builder {

        /**
         * These defaults apply when a setter is not called: title 提示, an empty message, labels 确定
         * and 取消, and a visible cancel button.
         */
        private String title = "提示";
        private String message = "";
        private String confirmLabel = "确定";
        private String cancelLabel = "取消";
        private boolean cancelButtonEnable = true;
        private View.OnClickListener onConfirmListener;
        private View.OnClickListener onCancelListener;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setOnConfirmListener(View.OnClickListener listener) {
            this.onConfirmListener = listener;
            return this;
        }

        public Builder setOnConfirmListener(String label, View.OnClickListener listener) {
            this.confirmLabel = label;
            return setOnConfirmListener(listener);
        }

        public Builder setOnCancelListener(String label, View.OnClickListener listener) {
            this.cancelLabel = label;
            this.onCancelListener = listener;
            return this;
        }

        public Builder setCancelButtonEnable(boolean enable) {
            this.cancelButtonEnable = enable;
            return this;
        }

        public MsgAlertDialog show(FragmentManager manager) {
            MsgAlertDialog dialog = new MsgAlertDialog();
            dialog.builder = this;
            dialog.showDialog(manager);
            return dialog;
        }
    }
}
