/*
 * Shows an account-and-password login dialog, which the user cannot cancel, with links to one-key
 * registration, phone registration, password recovery and a login-history dropdown. The Builder
 * puts an optional prefilled account and password into the fragment arguments and passes the
 * callbacks through setters, then adds the dialog with a FragmentTransaction. onCreateView fills
 * the fields from the arguments and routes each tap to its callback; all of them except login are
 * skipped when unset. While the user types an account, the password field fills from a local login
 * record on an exact match and clears otherwise. An eye control switches the password between
 * masked and plain. onCreate and onStart set the style and the window size.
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
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.paysdk.base.XTBaseDialog;
import com.ixtalor.paysdk.callback.LoginRecordCallback;
import com.ixtalor.paysdk.callback.PlatforLoginCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.Utils;

import java.util.Map;

@SuppressLint("ValidFragment")
public class PlatformLoginDialog extends XTBaseDialog {

    private static final String TAG = "PlatformLoginDialog";

    private RelativeLayout rlClose;//关闭
    private ImageView xt_rl_look_pwd_icon;//隐藏显示密码
    private RelativeLayout rlDown;//下拉
    private RelativeLayout rlLookPwd;//显示密码隐藏密码点击层

    private EditText etAccount;//账号
    private EditText etPassword;//密码
    private TextView tvLogin;
    private TextView tvAkeyRegist;//一键注册
    private TextView tvPhoneRegist;//手机注册
    private TextView tvForgetPassword;
    private ImageView ivDown;//下拉箭头

    /**
     * Start as empty strings and are replaced from the arguments when present. They are only
     * pushed into the fields if TextUtils.isEmpty reports them non-empty.
     */
    private String account = "";
    private String password = "";


    /**
     * Invoked from the login button without a null check, so the Builder must provide it. The
     * other callbacks may be left null.
     */
    private PlatforLoginCallback mLoginCallback;
    private View.OnClickListener mForgetPwdClick;
    private View.OnClickListener mAkeyRegisterClick;
    private View.OnClickListener mPhoneRegisterClick;
    private View.OnClickListener mCloseClick;
    private LoginRecordCallback mLoginRecordCallback;

    /**
     * setPasswordEye loads its drawables through this context, so the eye toggle needs the dialog
     * to have been built with the Context constructor.
     */
    private Context mContext;

    public PlatformLoginDialog() {
    }

    @SuppressLint("ValidFragment")
    public PlatformLoginDialog(Context context) {
        this.mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout("xt_dialog_platform_login"), container, false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            account = bundle.getString(KEY_ACCOUNT);
            password = bundle.getString(KEY_PASSWORD);
        }

        rlClose = view.findViewById(getId("xt_rl_close"));
        rlLookPwd = view.findViewById(getId("xt_rl_look_pwd"));
        rlDown = view.findViewById(getId("xt_rl_down"));
        etAccount = view.findViewById(getId("xt_edit_account"));
        etPassword = view.findViewById(getId("xt_edit_password"));
        tvLogin = view.findViewById(getId("xt_tv_login"));
        tvAkeyRegist = view.findViewById(getId("xt_tv_akey_register"));
        tvPhoneRegist = view.findViewById(getId("xt_tv_phone_register"));
        tvForgetPassword = view.findViewById(getId("xt_tv_forget_password"));
        ivDown = view.findViewById(getId("xt_iv_down"));
        xt_rl_look_pwd_icon = view.findViewById(getId("xt_rl_look_pwd_icon"));
        // The account is filled here, before the text watcher is attached further down, so the
        // prefilled password below is not overwritten by a record lookup.
        if (!TextUtils.isEmpty(account)) {
            etAccount.setText(account);
        }
        if (!TextUtils.isEmpty(password)) {
            etPassword.setText(password);
        }

        // INVISIBLE hides the close button but keeps its layout space. The listener below only
        // matters if the view is made visible again.
        rlClose.setVisibility(View.INVISIBLE);

        rlClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCloseClick != null)
                    mCloseClick.onClick(v);
            }
        });

        rlDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLoginRecordCallback != null) {
                    // Passes the arrow and both fields so the callback can show the history and
                    // write the chosen entry straight into the fields.
                    mLoginRecordCallback.loginRecord(ivDown, etAccount, etPassword);
                }

            }
        });

        rlLookPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPasswordEye(etPassword);
            }
        });

        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = etAccount.getText().toString().trim();
                String password = etPassword.getText().toString().trim();
                // Sends the trimmed values with a fixed false flag. Blank input is not rejected
                // here.
                mLoginCallback.platformLogin(account, password, false);
            }
        });

        tvAkeyRegist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mAkeyRegisterClick != null) {
                    mAkeyRegisterClick.onClick(v);
                }

            }
        });

        tvPhoneRegist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPhoneRegisterClick != null) {
                    mPhoneRegisterClick.onClick(v);
                }
            }
        });

        tvForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mForgetPwdClick != null) {
                    mForgetPwdClick.onClick(v);
                }
            }
        });

        // Registered only after the initial setText calls so that prefilling does not trigger it.
        // Every later edit to the account replaces the password field.
        etAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The record is reloaded from mConfig on every keystroke, so entries saved while
                // the dialog is open are picked up.
                Map<String, String> loginRecord = Utils.getLoginRecord(mConfig);//获取本地登录记录
                boolean recorded = false;
                String inputAccount = s.toString().trim();
                if (loginRecord != null) {
                    for (String key : loginRecord.keySet()) {
                        // Exact, case-sensitive match against the trimmed input. Several equal
                        // keys cannot occur in a Map, so at most one match sets the flag.
                        if (key.equals(inputAccount)) {
                            recorded = true;
                        }
                    }
                }
                if (recorded) {
                    // With a record {"alice": "pw1"}, typing "alice" fills "pw1", and typing
                    // "alic" goes to the else branch and empties the field.
                    etPassword.setText(loginRecord.get(inputAccount));
                } else {
                    etPassword.setText("");
                }
            }
        });

        setCancelable(false);
        return view;
    }

    /**
     * Shared by the Builder, which writes the arguments, and by onCreateView, which reads them
     * with getString.
     */
    protected static final String KEY_ACCOUNT = "account";
    protected static final String KEY_PASSWORD = "password";


    /**
     * Collects the arguments and callbacks before the fragment exists. Because create is private,
     * show is the only way to get a dialog.
     */
    public static class Builder {
        private Bundle mmBundle;
        private PlatforLoginCallback mmLoginCallback;
        private View.OnClickListener mmForgetPwdClick;
        private View.OnClickListener mmAkeyRegisterClick;
        private View.OnClickListener mmPhoneRegisterClick;
        private View.OnClickListener mmCloseClick;
        private LoginRecordCallback mmLoginRecordCallback;

        public Builder() {
            mmBundle = new Bundle();
        }

        public Builder setAccount(CharSequence account) {
            mmBundle.putCharSequence(KEY_ACCOUNT, account);
            return this;
        }

        public Builder setPassword(CharSequence pwd) {
            mmBundle.putCharSequence(KEY_PASSWORD, pwd);
            return this;
        }

        public Builder setLoginCallback(PlatforLoginCallback loginCallback) {
            this.mmLoginCallback = loginCallback;
            return this;
        }

        public Builder setAkeyRegisterClick(View.OnClickListener akeyRegisterClick) {
            this.mmAkeyRegisterClick = akeyRegisterClick;
            return this;
        }

        public Builder setPhoneRegisterClick(View.OnClickListener phoneRegisterClick) {
            this.mmPhoneRegisterClick = phoneRegisterClick;
            return this;
        }

        public Builder setForgetPwdClick(View.OnClickListener forgetPwdClick) {
            this.mmForgetPwdClick = forgetPwdClick;
            return this;
        }

        public Builder setCloseClick(View.OnClickListener closeClick) {
            this.mmCloseClick = closeClick;
            return this;
        }

        public Builder setLoginRecordClick(LoginRecordCallback loginRecordCallback) {
            this.mmLoginRecordCallback = loginRecordCallback;
            return this;
        }

        private PlatformLoginDialog create(Context context) {
            PlatformLoginDialog dialog = new PlatformLoginDialog(context);
            dialog.setArguments(mmBundle);
            dialog.setmLoginCallback(mmLoginCallback);
            dialog.setmForgetPwdClick(mmForgetPwdClick);
            dialog.setmAkeyRegisterClick(mmAkeyRegisterClick);
            dialog.setmPhoneRegisterClick(mmPhoneRegisterClick);
            dialog.setmCloseClick(mmCloseClick);
            dialog.setmLoginRecordCallback(mmLoginRecordCallback);
            return dialog;
        }

        /**
         * Returns null and logs an error when fm is null. Otherwise it adds the dialog and commits
         * even if the host's state was already saved.
         */
        public PlatformLoginDialog show(Context context, FragmentManager fm) {
            PlatformLoginDialog dialog = null;
            if (fm == null) {
                LogUtils.e(TAG, "show error : fragment manager is null.");
            } else {
                dialog = create(context);
                LogUtils.d(TAG, "show PlatformLoginDialog.");
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(dialog, TAG);
                ft.show(dialog);
                ft.commitAllowingStateLoss();
            }

            return dialog;
        }

    }


    /**
     * The click handlers read these fields when a tap happens, so calling a setter after show
     * still changes what the next tap does.
     */
    public void setmAkeyRegisterClick(View.OnClickListener mAkeyRegisterClick) {
        this.mAkeyRegisterClick = mAkeyRegisterClick;
    }

    public void setmPhoneRegisterClick(View.OnClickListener mPhoneRegisterClick) {
        this.mPhoneRegisterClick = mPhoneRegisterClick;
    }

    public void setmLoginCallback(PlatforLoginCallback mLoginCallback) {
        this.mLoginCallback = mLoginCallback;
    }

    public void setmForgetPwdClick(View.OnClickListener mForgetPwdClick) {
        this.mForgetPwdClick = mForgetPwdClick;
    }

    public void setmCloseClick(View.OnClickListener mCloseClick) {
        this.mCloseClick = mCloseClick;
    }

    public void setmLoginRecordCallback(LoginRecordCallback mLoginRecordCallback) {
        this.mLoginRecordCallback = mLoginRecordCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the dialog is created, or the style has no effect.
        setStyle(DialogFragment.STYLE_NO_FRAME, getStyle("XtCustomDialog"));
    }

    /**
     * Uses the same sizing as the registration dialog; both sizes come from the shorter side of
     * the display.
     */
    @Override
    public void onStart() {
        float size_x;
        float size_y;
        Window window = getDialog().getWindow();
        WindowManager windowManager = window.getWindowManager();
        Point outSize = new Point();
        Display d = windowManager.getDefaultDisplay();
        d.getSize(outSize);
        int width = outSize.x;
        int height = outSize.y;
        if (width >= height) {
            size_x = 0.820f;
            size_y = 0.694f;
            // On a 1920x1080 landscape display the width is about 974 and the height about 749; in
            // portrait, width and height come from the width in the same way.
            window.getAttributes().width = (int) ((outSize.y * size_x) * 1.1);
            window.getAttributes().height = (int) (outSize.y * size_y);
        } else {
            size_x = 0.888f;
            size_y = 0.698f;
            window.getAttributes().width = (int) (outSize.x * size_x);
            window.getAttributes().height = (int) (outSize.x * size_y);
        }
        //设置dialog显示居中
        window.setGravity(Gravity.CENTER);
        super.onStart();
    }

    /**
     * Only delegates to the superclass; it adds no behavior of its own.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Toggles on an exact comparison with the visible-password type. The first tap after inflation
     * therefore shows the password, unless the layout already used exactly that type.
     */
    private void setPasswordEye(EditText editText) {
        // 显示密码的数据类型标记类型
        if (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD == editText.getInputType()) {
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // The transformation method does the actual masking. HideReturnsTransformationMethod
            // in the other branch leaves the characters readable.
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            xt_rl_look_pwd_icon.setImageDrawable(mContext.getResources().getDrawable(getDrawable("xt_password_unlook")));
        } else {
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            xt_rl_look_pwd_icon.setImageDrawable(mContext.getResources().getDrawable(getDrawable("xt_password_look")));
        }
        // Moves the cursor back to the end of the text after the input type and transformation
        // change.
        editText.setSelection(editText.getText().toString().length());
    }


}
