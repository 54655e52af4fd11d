/*
 * Shows a frameless, non-cancelable dialog with two new-password fields. The nested Builder stores
 * phone, code and account in an arguments Bundle and holds a ForgetPasswordCallback and a
 * back-to-login listener, then creates the dialog and adds it to a FragmentManager. onCreateView
 * reads the arguments back, and the submit button passes both passwords plus the three argument
 * values to the callback once both entries pass Utils.verifyPassword. onStart sizes the window
 * from the shorter screen side, the same way as the registration dialog.
 */
package com.ixtalor.paysdk.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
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
import android.widget.EditText;
import android.widget.TextView;

import com.ixtalor.paysdk.base.XTBaseDialog;
import com.ixtalor.paysdk.callback.ForgetPasswordCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.ToastUtil;
import com.ixtalor.paysdk.utils.Utils;

@SuppressLint("ValidFragment")
public class SetPhoneRegisterPasswordDialog extends XTBaseDialog {
    /**
     * Argument keys shared by the Builder setters and onCreateView; a value stored under one key
     * is found only by reading with the same constant.
     */
    private static final String KEY_PHONE = "set_password_phone";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_CODE = "set_password_code";
    private static final String KEY_TITLE = "set_password_title";
    private static final String TAG = "SetPhoneRegisterPasswordDialog";
    private EditText newPassword, againNewPassword;
    private TextView tvSubmit, tvBackLogin;
    /**
     * Filled from the arguments in onCreateView; they stay null when no arguments were set or a
     * key is absent.
     */
    private String phone, code, account;
    private ForgetPasswordCallback mForgetPasswordCallback;
    private View.OnClickListener mBackLogin;
    private Context mContext;

    /**
     * Leaves the context and listeners unset; they are filled in only by Builder.create.
     */
    public SetPhoneRegisterPasswordDialog() {
    }

    @SuppressLint("ValidFragment")
    public SetPhoneRegisterPasswordDialog(Context context) {
        this.mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout("xt_dialog_set_phone_register_password"), container, false);

        newPassword = view.findViewById(getId("xt_et_new_password"));
        againNewPassword = view.findViewById(getId("xt_et_again_new_password"));
        tvSubmit = view.findViewById(getId("xt_tv_submit"));
        tvBackLogin = view.findViewById(getId("xt_tv_back"));

        // The Builder stores these with putCharSequence but they are read with getString, which
        // returns null for a value that is not a String, so callers should pass String values.
        Bundle bundle = getArguments();
        if (bundle != null) {
            phone = bundle.getString(KEY_PHONE);
            code = bundle.getString(KEY_CODE);
            account = bundle.getString(KEY_ACCOUNT);
        }

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String againPwd = againNewPassword.getText().toString().trim();
                String newPwd = newPassword.getText().toString().trim();
                // Each entry is validated separately; this check does not compare the two entries,
                // and both go to the callback as typed.
                if (!Utils.verifyPassword(newPwd) || !Utils.verifyPassword(againPwd)) {
                    ToastUtil.show(mContext, "输入密码格式错误");
                } else {
                    // With no callback, a valid submit does nothing.
                    if (null != mForgetPasswordCallback) {
                        mForgetPasswordCallback.forgetPassword(newPwd, againPwd, phone, code, account);
                    }
                }
            }
        });

        tvBackLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, and only when a listener is
                // set; without one the button does nothing and the dialog stays open, since it is
                // not cancelable.
                if (null != mBackLogin) {
                    dismiss();
                    mBackLogin.onClick(v);
                }
            }
        });

        setCancelable(false);

        return view;
    }

    public void setmForgetPasswordCallback(ForgetPasswordCallback mForgetPasswordCallback) {
        this.mForgetPasswordCallback = mForgetPasswordCallback;
    }

    public void setmBackLogin(View.OnClickListener mBackLogin) {
        this.mBackLogin = mBackLogin;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME,
                getStyle("XtCustomDialog"));
    }

    @Override
    public void onStart() {
        Window window = getDialog().getWindow();
        WindowManager wm = window.getWindowManager();
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        int screenWidth = size.x;
        int screenHeigh = size.y;
        float scale_x;
        float scale_y;
        // Sizes from the shorter side: landscape 1920x1080 gives 974x749, portrait 1080x1920 gives
        // 959x753.
        if (screenWidth >= screenHeigh) {
            scale_x = 0.820f;
            scale_y = 0.694f;
            window.getAttributes().width = (int) (size.y * scale_x * 1.1);
            window.getAttributes().height = (int) (size.y * scale_y);
        } else {
            scale_x = 0.888f;
            scale_y = 0.698f;
            window.getAttributes().width = (int) (size.x * scale_x);
            window.getAttributes().height = (int) (size.x * scale_y);
        }
        window.setGravity(Gravity.CENTER);
        // The size is set before super.onStart() shows the dialog, so it applies when the window
        // appears.
        super.onStart();
    }

    /**
     * Only setPhone, setAccount and setCode write to the Bundle; the callback and back listener
     * are held in fields and passed through setters, so they are not part of the arguments.
     */
    public static class Builder {
        private Bundle mmBundle = new Bundle();
        private ForgetPasswordCallback mmForgetPasswordCallback;
        private View.OnClickListener mmBackLogin;

        public Builder setPhone(CharSequence phone) {
            mmBundle.putCharSequence(KEY_PHONE, phone);
            return this;
        }

        public Builder setAccount(CharSequence account) {
            mmBundle.putCharSequence(KEY_ACCOUNT, account);
            return this;
        }

        public Builder setCode(CharSequence code) {
            mmBundle.putCharSequence(KEY_CODE, code);
            return this;
        }

        public Builder setForgetPasswordListener(ForgetPasswordCallback forgetPasswordCallback) {
            mmForgetPasswordCallback = forgetPasswordCallback;
            return this;
        }

        public Builder setBackLoginClick(View.OnClickListener back) {
            mmBackLogin = back;
            return this;
        }

        /**
         * Binds the arguments and listeners before the fragment is added, so onCreateView can read
         * them.
         */
        private SetPhoneRegisterPasswordDialog create(Context context) {
            SetPhoneRegisterPasswordDialog dialog = new SetPhoneRegisterPasswordDialog(context);
            dialog.setArguments(mmBundle);
            dialog.setmForgetPasswordCallback(mmForgetPasswordCallback);
            dialog.setmBackLogin(mmBackLogin);
            return dialog;
        }

        public SetPhoneRegisterPasswordDialog show(Context context, FragmentManager manager) {
            SetPhoneRegisterPasswordDialog dialog = null;
            // A null manager returns null without creating a dialog.
            if (manager == null) {
                LogUtils.e(TAG, "show error : fragment manager is null.");
                return dialog;
            }
            dialog = create(context);
            LogUtils.d(TAG, "show " + "SelectPTBTypeDialog" + ".");
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(dialog, TAG);
            ft.show(dialog);
            // Commits even after the host has saved its state instead of throwing, at the cost
            // that the transaction may be lost on restore.
            ft.commitAllowingStateLoss();
            return dialog;
        }
    }
}
