/*
 * Shows a modal one-button notice whose text and click handler come from its Builder. Builder.show
 * creates the fragment, puts title and content in its arguments Bundle, hands over the listener
 * and adds it in a FragmentManager transaction; onCreate sets the frameless style, onCreateView
 * binds text and button, and onStart sizes and centres the window. Layouts, ids and styles are
 * resolved by name through XTBaseDialog helpers.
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
 * 强制实名认证提示框：标题、说明文字和一个"确定"按钮，不可取消，返回键也关不掉。
 * 确定按钮只调用监听（XTApiFactory 用它打开实名认证界面），对话框留着，
 * 直到 XTApiFactory.onResume 发现已实名后调用 dismiss()。
 */
@SuppressLint("ValidFragment")
public class AuthenticationConfirmDialog extends XTBaseDialog {
    private static final String TAG = "AuthenticationConfirmDialog";
    private TextView tvTitle, tvContent, tvSubmit;
    private View.OnClickListener mConfirmClick;
    private Context mContext;

    /**
     * Used when the system re-creates the fragment; the listener is then null, so the button just
     * dismisses.
     */
    public AuthenticationConfirmDialog() {
    }

    @SuppressLint("ValidFragment")
    public AuthenticationConfirmDialog(Context context) {
        this.mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        LogUtils.e(TAG, "onCreateView");
        View view = inflater.inflate(getLayout("xt_dialog_authentication_confirm"), container, false);

        tvTitle = view.findViewById(getId("xt_tv_title"));
        tvContent = view.findViewById(getId("xt_tv_content"));
        tvSubmit = view.findViewById(getId("xt_tv_confirm_submit"));
        Bundle bundle = getArguments();
        if (bundle != null) {
            tvTitle.setText(bundle.getCharSequence("title"));
            tvContent.setText(bundle.getCharSequence("content"));
        }

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only when no listener is set does the click close the dialog itself.
                if (mConfirmClick != null) {
                    mConfirmClick.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        // 不可取消：返回键和点击外部都不会关闭
        setCancelable(false);
        return view;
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
        // Landscape uses 0.7 × height × 1.1 and portrait 0.7 × width: on 1920×1080 landscape 0.7f
        // × 1080 = 756, × 1.1 = 831.6, cast to 831; on 1080×1920 portrait the width is 756.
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
        private View.OnClickListener mmConfirmClick;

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

        public Builder setOnConfirmListener(View.OnClickListener listener) {
            mmConfirmClick = listener;
            return this;
        }

        private AuthenticationConfirmDialog create(Context context) {
            AuthenticationConfirmDialog dialog = new AuthenticationConfirmDialog(context);
            dialog.setArguments(mmBundle);
            dialog.setmOnConfirmListener(mmConfirmClick);
            return dialog;
        }

        /**
         * Returns null and adds nothing when fm is null, so callers must check the result;
         * otherwise each call adds a fresh dialog under the same tag without looking for one
         * already shown.
         */
        public AuthenticationConfirmDialog show(Context context, FragmentManager fm) {
            AuthenticationConfirmDialog dialog = null;
            if (fm == null) {
                LogUtils.e(TAG, "show error : fragment manager is null.");
            } else {
                dialog = create(context);
                LogUtils.d(TAG, "show AuthenticationConfirmDialog");
                FragmentTransaction fts = fm.beginTransaction();
                fts.add(dialog, TAG);
                fts.show(dialog);
                // Commits even after the activity's state is saved, so the add is not rejected
                // then but may be lost if the activity is later restored.
                fts.commitAllowingStateLoss();
            }
            return dialog;
        }
    }
}
