/*
 * Shows a modal two-button confirm box whose texts and click handlers come from its Builder.
 * Builder.show creates the fragment, stores title and content in its arguments, hands over both
 * listeners and adds it in a FragmentManager transaction; onCreate sets the frameless style,
 * onCreateView binds texts and buttons, and onStart sizes and centres the window. Layouts, ids and
 * styles are resolved by name through XTBaseDialog helpers.
 */
package com.ixtalor.paysdk.dialog;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixtalor.paysdk.base.XTBaseDialog;
import com.ixtalor.paysdk.utils.LogUtils;

/**
 * 通用确认框：标题、一段文字和"取消"/"确定"两个按钮（退出游戏、切换账号、联系客服、放弃支付、设置安全密码）。
 * 按钮调用 Builder 传入的监听，由监听自己关闭对话框；没有监听的按钮只关闭对话框。
 */
@SuppressLint("ValidFragment")
public class ConfirmDialog extends XTBaseDialog {
    private static final String TAG = "ConfirmDialog";
    private TextView tvTitle, tvContent, tvCancel, tvSubmit;
    private View.OnClickListener mConfirmClick, mCancleClick;
    private Context mContext;

    /**
     * Used when the system re-creates the fragment; both listeners are then null, so each button
     * only dismisses.
     */
    public ConfirmDialog() {
    }

    @SuppressLint("ValidFragment")
    public ConfirmDialog(Context context) {
        this.mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        LogUtils.e(TAG, "onCreateView");
        View view = inflater.inflate(getLayout("xt_dialog_confirm"), container, false);

        tvTitle = view.findViewById(getId("xt_tv_title"));
        tvContent = view.findViewById(getId("xt_tv_content"));
        tvCancel = view.findViewById(getId("xt_tv_confirm_cancel"));
        tvSubmit = view.findViewById(getId("xt_tv_confirm_submit"));
        Bundle bundle = getArguments();
        if (bundle != null) {
            tvTitle.setText(bundle.getCharSequence("title"));
            tvContent.setText(bundle.getCharSequence("content"));
        }

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConfirmClick != null) {
                    mConfirmClick.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCancleClick != null) {
                    mCancleClick.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        // Neither the back key nor an outside touch closes it; only dismiss(), from a button's
        // fallback or a listener, does.
        setCancelable(false);
        return view;
    }

    /**
     * Setters only replace the field; onClick reads it at click time, so a listener set after the
     * dialog is shown still takes effect.
     */
    public void setmOnCancleListener(View.OnClickListener listener) {
        mCancleClick = listener;
    }

    public void setmOnConfirmListener(View.OnClickListener listener) {
        mConfirmClick = listener;
    }

    //dialog基础样式
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, getStyle("XtTranslucentNoTitle"));
    }

    //dialog大小：宽度按屏幕短边计算，高度随内容
    @Override
    public void onStart() {
        Window window = getDialog().getWindow();
        WindowManager wm = window.getWindowManager();
        Point windowSize = new Point();
        wm.getDefaultDisplay().getSize(windowSize);
        // Landscape uses 0.7 × height × 1.1 and portrait 0.7 × width: on 1280×720 landscape 0.7f ×
        // 720 = 504, × 1.1 = 554.4, cast to 554; on 720×1280 portrait the width is 504.
        if (windowSize.x >= windowSize.y) {
            window.getAttributes().width = (int) (0.7f * windowSize.y * 1.1);
        } else {
            window.getAttributes().width = (int) (0.7f * windowSize.x);
        }
        window.getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        // The attributes are changed in place before super.onStart(), which shows the dialog, so
        // the window comes up already sized.
        super.onStart();
    }

    public static class Builder {

        /**
         * Keys title and content must match what onCreateView reads; a key never set reads back
         * null there, and setText(null) leaves that TextView empty rather than keeping the layout
         * text.
         */
        private Bundle mmBundle = new Bundle();
        private View.OnClickListener mmConfirmClick, mmCancleClick;

        public Builder() {
        }

        public Builder setTtile(CharSequence ttile) {
            mmBundle.putCharSequence("title", ttile);
            return this;
        }

        public Builder setContent(CharSequence content) {
            mmBundle.putCharSequence("content", content);
            return this;
        }

        public Builder setOnCancleListener(View.OnClickListener listener) {
            mmCancleClick = listener;
            return this;
        }

        public Builder setOnConfirmListener(View.OnClickListener listener) {
            mmConfirmClick = listener;
            return this;
        }

        private ConfirmDialog create(Context context) {
            ConfirmDialog confirmDialog = new ConfirmDialog(context);
            confirmDialog.setArguments(mmBundle);
            confirmDialog.setmOnConfirmListener(mmConfirmClick);
            confirmDialog.setmOnCancleListener(mmCancleClick);
            return confirmDialog;
        }

        /**
         * Returns null and adds nothing when fm is null, so callers must check the result;
         * otherwise each call adds a fresh dialog under the same tag without looking for one
         * already shown.
         */
        public ConfirmDialog show(Context context, FragmentManager fm) {
            ConfirmDialog confirmDialog = null;
            if (fm == null) {
                LogUtils.e(TAG, "show error : fragment manager is null.");
            } else {
                confirmDialog = create(context);
                LogUtils.d(TAG, "show ConfirmDialog");
                FragmentTransaction fts = fm.beginTransaction();
                fts.add(confirmDialog, TAG);
                fts.show(confirmDialog);
                // Commits even after the activity's state is saved, so the add is not rejected
                // then but may be lost if the activity is later restored.
                fts.commitAllowingStateLoss();
            }
            return confirmDialog;
        }
    }
}
