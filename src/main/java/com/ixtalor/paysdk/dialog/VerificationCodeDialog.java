/*
 * Shows a non-cancelable verification-code dialog whose buttons pass the typed phone number and
 * code to caller-supplied listeners instead of acting on them itself. Builder puts the title and
 * type into an arguments Bundle and keeps three listeners. It then creates the dialog, attaches
 * the listeners and adds the dialog to a FragmentManager. onCreate sets a frameless style,
 * onCreateView binds the views and reads the arguments, and onStart sizes the window from the
 * display. While the phone number is typed, a watcher shows a masked copy of it inside a
 * highlighted prompt.
 */
package com.ixtalor.paysdk.dialog;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtalor.paysdk.base.XTBaseDialog;
import com.ixtalor.paysdk.callback.CheckVerificationCodeCallback;
import com.ixtalor.paysdk.callback.GetVerificationCodeCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.Utils;

/**
 * The lint check for non-default fragment constructors is silenced because Builder creates the
 * dialog through the Context constructor.
 */
@SuppressLint("ValidFragment")
public class VerificationCodeDialog extends XTBaseDialog {

    private static final String TAG = "VerificationCodeDialog";

    private static final String KEY_TITLE = "title";
    private static final String KEY_TYPE = "type";
    private static final String KEY_ACCOUNT = "account";
    /**
     * Read from the arguments in onCreateView and passed unchanged as the last argument of every
     * get-code callback; it stays null when no arguments were set.
     */
    private String type;

    private TextView tvGetCode, tvNext, tvBack, tvTelephone, tvTitle;

    private EditText etAccount, etCode;

    private Context mContext;
    /**
     * Runs when the back button is tapped; the dialog does not dismiss itself there, and
     * cancelling is disabled, so leaving the dialog is up to this listener.
     */
    private View.OnClickListener mBackLogin;

    /**
     * These two callbacks and mBackLogin are dereferenced without a null check, so each must be
     * set before its button is tapped.
     */
    private GetVerificationCodeCallback mGetVerificationCodeCallback;
    private CheckVerificationCodeCallback mCheckVerificationCodeCallback;

    public VerificationCodeDialog() {
    }

    @SuppressLint("ValidFragment")
    public VerificationCodeDialog(Context context) {
        mContext = context;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getLayout("xt_dialog_verification_code"), container, false);

        etAccount = root.findViewById(getId("xt_et_account"));
        etCode = root.findViewById(getId("xt_et_code"));

        tvGetCode = root.findViewById(getId("xt_tv_send"));
        tvTelephone = root.findViewById(getId("xt_tv_phone"));
        tvNext = root.findViewById(getId("xt_tv_next"));
        tvBack = root.findViewById(getId("xt_tv_back"));
        tvTitle = root.findViewById(getId("xt_tv_title"));

        // Title and type come only from the arguments Bundle; a missing or empty title keeps
        // whatever text the layout gives tvTitle.
        Bundle bundle = getArguments();
        if (null != bundle) {
            String title = bundle.getString(KEY_TITLE);

            type = bundle.getString(KEY_TYPE);

            if (null != title && !title.equals("")) {
                tvTitle.setText(title);
            }

        }


        etAccount.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Runs after every edit; empty or non-matching input blanks the prompt, so a
                // number that no longer matches the field is never left on screen.
                String mobile = s.toString().trim();

                if (!mobile.isEmpty()) {

                    if (Utils.isMobileNO(mobile)) {


                        // The prompt is the first string resource, then the number with indices 3
                        // to 6 replaced by four asterisks, then the second resource; for example
                        // 13812345678 becomes 138****5678. substring(7) needs at least seven
                        // characters, and this branch is reached only after Utils.isMobileNO
                        // accepted the text.
                        SpannableString spannableString = new SpannableString(
                                getResources().getString(getString("xt_send_verification_code")) + mobile.substring(0, 3) + "****" + mobile.substring(7, mobile.length()) + getResources().getString(getString("xt_check_verification_code"))
                        );
                        // The colour covers the fixed offsets 12 up to, but not including, 23 of
                        // the combined text; these offsets are not recomputed from the lengths of
                        // the resource strings or the number.
                        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066ff")), 12, 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        tvTelephone.setText(spannableString);

                    } else {
                        tvTelephone.setText("");

                    }
                } else {
                    tvTelephone.setText("");
                }
            }
        });


        // 获取验证码
        tvGetCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String account = etAccount.getText().toString().trim();

                // The first argument is always an empty string, and the send TextView itself is
                // handed over, giving the callback access to that button.
                mGetVerificationCodeCallback.verificationCodeCallback("", account, tvGetCode, type);

            }
        });


        // 验证
        tvNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String account = etAccount.getText().toString().trim();

                String code = etCode.getText().toString().trim();

                // Only trimmed text is passed, with no emptiness or format check here, so any
                // validation happens inside the callback.
                mCheckVerificationCodeCallback.checkCodeCallback(account, code);

            }
        });


        // 返回
        tvBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mBackLogin.onClick(v);
            }
        });


        // The back key and outside taps no longer close the dialog, which leaves the back button's
        // listener as the only exit this class offers.
        setCancelable(false);

        return root;
    }


    /**
     * Builder.create calls these setters; the listeners are plain fields and are not stored in the
     * arguments Bundle.
     */
    public void setmBackLogin(View.OnClickListener mBackLogin) {

        this.mBackLogin = mBackLogin;
    }

    public void setmGetVerificationCodeCallback(GetVerificationCodeCallback mGetVerificationCodeCallback) {

        this.mGetVerificationCodeCallback = mGetVerificationCodeCallback;
    }

    public void setmCheckVerificationCodeCallback(CheckVerificationCodeCallback mCheckVerificationCodeCallback) {

        this.mCheckVerificationCodeCallback = mCheckVerificationCodeCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME drops the default dialog frame; the theme comes from getStyle with the
        // name XtCustomDialog.
        setStyle(STYLE_NO_FRAME, getStyle("XtCustomDialog"));

    }

    @Override
    public void onStart() {
        Window window = getDialog().getWindow();
        WindowManager wm = window.getWindowManager();
        Point windowSize = new Point();
        wm.getDefaultDisplay().getSize(windowSize);
        float DIALOG_PERCENT_X = 0;
        float DIALOG_PERCENT_Y = 0;
        // Both branches size the window from the shorter side of the display. On a 1920×1080
        // landscape display, width is 1080×0.82×1.1 ≈ 974 and height is 1080×0.694 ≈ 749. On a
        // 1080×1920 portrait display, width is 1080×0.888 ≈ 959 and height is 1080×0.698 ≈ 753.
        // The int cast truncates each value.
        if (windowSize.x >= windowSize.y) {
            DIALOG_PERCENT_X = 0.82f;
            DIALOG_PERCENT_Y = 0.694f;
            window.getAttributes().width = (int) (windowSize.y * DIALOG_PERCENT_X * 1.1);
            window.getAttributes().height = (int) (windowSize.y * DIALOG_PERCENT_Y);

        } else {
            DIALOG_PERCENT_X = 0.888f;
            DIALOG_PERCENT_Y = 0.698f;
            window.getAttributes().width = (int) (windowSize.x * DIALOG_PERCENT_X);
            window.getAttributes().height = (int) (windowSize.x * DIALOG_PERCENT_Y);
        }
        window.setGravity(Gravity.CENTER);
        // Window size and centering are set before the superclass onStart runs.
        super.onStart();
    }

    /**
     * Fluent builder in which every setter returns the same Builder; show is the only public way
     * to obtain a dialog from it.
     */
    public static class Builder {

        private Bundle mmBundle = new Bundle();
        private View.OnClickListener mmOnBackLogin;
        private GetVerificationCodeCallback mmGetVerificationCodeCallback;
        private CheckVerificationCodeCallback mmCheckVerificationCodeCallback;

        /**
         * @param title 标题
         * @return Builder
         */
        public Builder setTitle(CharSequence title) {
            mmBundle.putCharSequence(KEY_TITLE, title);

            return this;
        }

        /**
         * @param type 方式
         * @return Builder
         */
        public Builder setType(CharSequence type) {
            mmBundle.putCharSequence(KEY_TYPE, type);

            return this;
        }

        /**
         * @param account 手机号
         * @return Builder
         */
        public Builder setAccount(CharSequence account) {
            mmBundle.putCharSequence(KEY_ACCOUNT, account);

            return this;
        }

        // 返回的点击监听
        public Builder setBackLoginClick(View.OnClickListener click) {

            mmOnBackLogin = click;

            return this;
        }


        // 获取验证码点击监听
        public Builder setGetVerificationCodeClick(GetVerificationCodeCallback click) {

            mmGetVerificationCodeCallback = click;

            return this;
        }


        // 验证按钮点击监听
        public Builder setCheckVerificationCodeClick(CheckVerificationCodeCallback click) {

            mmCheckVerificationCodeCallback = click;

            return this;
        }


        /**
         * Builds a new dialog on each call but passes the Builder's single Bundle, so two dialogs
         * from one Builder share the same arguments object.
         */
        private VerificationCodeDialog create(Context context) {

            VerificationCodeDialog dialog = new VerificationCodeDialog(context);
            dialog.setArguments(mmBundle);

            dialog.setmGetVerificationCodeCallback(mmGetVerificationCodeCallback);
            dialog.setmCheckVerificationCodeCallback(mmCheckVerificationCodeCallback);
            dialog.setmBackLogin(mmOnBackLogin);

            return dialog;
        }

        public VerificationCodeDialog show(Context context, FragmentManager manager) {
            VerificationCodeDialog dialog = null;
            // With no manager, nothing is created or attached and the caller receives null.
            if (manager == null) {
                LogUtils.e(TAG, "show error : fragment manager is null.");
                return null;
            }
            dialog = create(context);

            LogUtils.d(TAG, "show SelectPTBTypeDialog.");
            FragmentTransaction ft = manager.beginTransaction();
            // The dialog is added under TAG with no container, so it appears as its own window
            // rather than inside a layout.
            ft.add(dialog, TAG);
            ft.show(dialog);
            // commitAllowingStateLoss lets the commit go through even after the host has saved its
            // state, at the risk of the addition being lost on restore. The commit runs
            // asynchronously, so the returned dialog has no views yet.
            ft.commitAllowingStateLoss();

            return dialog;
        }
    }
}
