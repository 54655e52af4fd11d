/*
 * A dialog fragment where the user enters a new password twice for a reset flow. Builder writes
 * the title, phone, code and account into an arguments Bundle and keeps two listeners; create
 * attaches all of them to a new instance. onCreateView reads the arguments back and shows the
 * title when it is non-empty. Submit checks each field with Utils.verifyPassword and then passes
 * both entries, as typed, together with phone, code and account to ForgetPasswordCallback. The
 * back view dismisses the dialog and then calls the back listener.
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
public class ForgetPasswordDialog extends XTBaseDialog {

    /**
     * Serves both as the log tag and as the fragment tag in Builder.show.
     */
    private static final String TAG = "ForgmentPasswordDialog";
    /**
     * Bundle keys that Builder writes and onCreateView reads; the two sides must use the same
     * constants.
     */
    private static final String KEY_TITLE = "set_password_title";
    private static final String KEY_PHONE = "set_password_phone";
    private static final String KEY_CODE = "set_password_code";
    private static final String KEY_ACCOUNT = "account";


    private EditText newPassword;
    private EditText againNewPassword;
    private TextView tvSubmit;
    private TextView tvBackLogin;

    private TextView tvTitle;

    private ForgetPasswordCallback mForgetPasswordCallback;

    private String phone;
    private String code;
    private String account;

    private Context mContext;

    public ForgetPasswordDialog() {
    }

    @SuppressLint("ValidFragment")
    public  ForgetPasswordDialog(Context context) {
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout("xt_dialog_forget_password"), container, false);

        newPassword = view.findViewById(getId("xt_et_new_password"));
        againNewPassword = view.findViewById(getId("xt_et_again_new_password"));
        tvSubmit = view.findViewById(getId("xt_tv_submit"));
        tvBackLogin = view.findViewById(getId("xt_tv_back"));
        tvTitle = view.findViewById(getId("xt_tv_title"));


        // Arguments are restored with the fragment, while the two listener fields are set only by
        // Builder.create.
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The Builder stores these with putCharSequence. getString returns them only when a
            // String was passed and null otherwise, so for example a SpannableString title leaves
            // the layout's title in place.
            String title = bundle.getString(KEY_TITLE);
            phone = bundle.getString(KEY_PHONE);
            code = bundle.getString(KEY_CODE);
            account = bundle.getString(KEY_ACCOUNT);
            if (title != null && !title.equals("")) {
                tvTitle.setText(title);
            }
        }

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String againPwd = againNewPassword.getText().toString().trim();
                String newPwd = newPassword.getText().toString().trim();
                // Both entries must pass verifyPassword. If either fails, a toast is shown; if
                // both pass but no callback is set, nothing happens.
                if (Utils.verifyPassword(newPwd)&&Utils.verifyPassword(againPwd)) {
                    if (mForgetPasswordCallback != null) {
                        mForgetPasswordCallback.forgetPassword(newPwd,againPwd,phone,code,account);
                    }
                } else {
                    ToastUtil.show(mContext, "输入密码格式错误");
                }
            }
        });
        tvBackLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no back listener the click does nothing and the dialog stays open.
                // Otherwise dismiss is called before the listener runs.
                if (mBackLogin != null) {
                    dismiss();
                    mBackLogin.onClick(v);
                }
            }
        });
        // Not cancelable and without a key listener, so Back and outside touches leave it open.
        // Only the back view dismisses it here.
        setCancelable(false);
        return view;
    }

    public void setmForgetPasswordCallback(ForgetPasswordCallback forgetPasswordCallback) {
        mForgetPasswordCallback = forgetPasswordCallback;
    }

    public void setmBackLogin(View.OnClickListener backLogin) {
        mBackLogin = backLogin;
    }

    private View.OnClickListener mBackLogin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses a different style from the other dialogs in this package.
        setStyle(DialogFragment.STYLE_NO_FRAME, getStyle("XtCustomDialog"));
    }

    @Override
    public void onStart() {
        Window dialogWindow = getDialog().getWindow();
        WindowManager wm = dialogWindow.getWindowManager();
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        int width = size.x;
        int height = size.y;
        // On 1920x1080 landscape the width is 1080*0.82*1.1, about 974, and the height is
        // 1080*0.694, about 749.
        float size_x = 0.82f;
        float size_y = 0.694f;
        if (width >= height) {
            //横屏
            dialogWindow.getAttributes().width = (int) (size.y * size_x * 1.1);
            dialogWindow.getAttributes().height = (int) (size.y * size_y);
        } else {
            // Portrait uses its own ratios. On 1080x1920 the width is 1080*0.888, about 959, and
            // the height is 1080*0.698, about 753.
            size_x = 0.888f;
            size_y = 0.698f;
            //竖屏
            dialogWindow.getAttributes().width = (int) (size.x * size_x );
            dialogWindow.getAttributes().height = (int) (size.x * size_y);
        }

        dialogWindow.setGravity(Gravity.CENTER);

        super.onStart();
    }


    public static class Builder {

        /**
         * Handed to the dialog as its arguments in create, so values set after show do not reach
         * the dialog already shown.
         */
        private Bundle mmBundle = new Bundle();

        public Builder setTitle(CharSequence  title) {
            mmBundle.putCharSequence(KEY_TITLE,title);
            return this;
        }

        public Builder setPhone(CharSequence  phone) {
            mmBundle.putCharSequence(KEY_PHONE,phone);
            return this;
        }

        public Builder setAccount(CharSequence account) {
            mmBundle.putCharSequence(KEY_ACCOUNT,account);
            return this;
        }

        public Builder setCode(CharSequence code) {
            mmBundle.putCharSequence(KEY_CODE,code);
            return this;
        }

        public ForgetPasswordDialog.Builder setForgetPasswordListener(ForgetPasswordCallback callback) {
            mmForgetPasswordCallback = callback;
            return  this;
        }

        public ForgetPasswordDialog.Builder setBackLoginClick(View.OnClickListener listener) {
            mmBackLogin = listener;
            return  this;
        }

        private ForgetPasswordCallback mmForgetPasswordCallback;

        private View.OnClickListener mmBackLogin;

        /**
         * Every call passes the same mmBundle, so dialogs from one Builder share its values.
         */
        private ForgetPasswordDialog create(Context context) {
            ForgetPasswordDialog dialog = new ForgetPasswordDialog(context);
            dialog.setArguments(mmBundle);
            dialog.setmForgetPasswordCallback(mmForgetPasswordCallback);
            dialog.setmBackLogin(mmBackLogin);
            return dialog;
        }

        /**
         * A null manager logs an error and returns null. Otherwise a new dialog is added under TAG
         * and committed with commitAllowingStateLoss, so it appears when the transaction runs.
         */
        public ForgetPasswordDialog show(Context context, FragmentManager fm) {
            ForgetPasswordDialog dialog = null;
            if (fm == null) {
                LogUtils.e(TAG, "show error : fragment manager is null.");
            } else {
                dialog = create(context);
                LogUtils.d(TAG, "show SelectPTBTypeDialog.");
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(dialog, TAG);
                ft.show(dialog);
                ft.commitAllowingStateLoss();
            }

            return dialog;
        }

    }
}
