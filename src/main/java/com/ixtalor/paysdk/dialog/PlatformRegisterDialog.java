/*
 * Shows a frameless, non-cancelable registration dialog that pre-fills an account name built from
 * the clock and lets the user toggle password visibility. The nested Builder collects the register
 * callback and the close and back click listeners, passes them to a new instance through its
 * setters, and adds it to the given FragmentManager. onCreate applies the style, onCreateView
 * inflates the layout by resource name and wires the buttons to the stored listeners, and onStart
 * sizes the window from the shorter screen side. The register button hands account and password to
 * the callback only after the password passes Utils.verifyPassword.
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
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.paysdk.base.XTBaseDialog;
import com.ixtalor.paysdk.callback.PlatforRegisterCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.ToastUtil;
import com.ixtalor.paysdk.utils.Utils;

@SuppressLint("ValidFragment")
public class PlatformRegisterDialog extends XTBaseDialog {
    private static final String TAG = "PlatformRegisterDialog";
    private RelativeLayout rlClose;
    private TextView tvRegister, tvBack;
    private EditText etAccount, etPassword;
    private String account = "";
    private PlatforRegisterCallback mPlatforRegisterCallback;
    /**
     * Set only by the Context constructor; it is used for the format-error toast and for loading
     * the eye icons, so an instance made with the no-arg constructor has no context here.
     */
    private Context mContext;
    private RelativeLayout rlLookPwd;
    private ImageView xt_iv_look_pwd;
    /**
     * Caller-supplied handlers; the close and back buttons only forward to them and do not dismiss
     * the dialog, so dismissing is left to these listeners.
     */
    private View.OnClickListener mClose;
    private View.OnClickListener mBack;

    /**
     * Leaves the context and all listeners unset; they are filled in only by Builder.create.
     */
    public PlatformRegisterDialog() {
    }

    @SuppressLint("ValidFragment")
    public PlatformRegisterDialog(Context context) {
        this.mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The layout and view ids are resolved from name strings through the base class helpers
        // getLayout and getId.
        View view = inflater.inflate(getLayout("xt_dialog_platform_register"), container, false);

        etAccount = view.findViewById(getId("xt_et_account"));
        etPassword = view.findViewById(getId("xt_et_password"));
        rlClose = view.findViewById(getId("xt_rl_close"));
        tvRegister = view.findViewById(getId("xt_tv_register"));
        tvBack = view.findViewById(getId("xt_tv_back"));
        rlLookPwd = view.findViewById(getId("xt_rl_look_pwd"));
        xt_iv_look_pwd = view.findViewById(getId("xt_iv_look_pwd"));

        String systemTime = System.currentTimeMillis() + "";
        // Takes six digits of the millisecond clock and drops the last one, e.g. 1234567890123 has
        // length 13, substring(6, 12) gives "789012", so the field shows "sy789012".
        String time = systemTime.substring(systemTime.length() - 7, systemTime.length() - 1);
        etAccount.setText("sy" + time);

        rlLookPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPasswordEye(etPassword);
            }
        });

        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String account = etAccount.getText().toString().trim();
                String password = etPassword.getText().toString().trim();
                // Only the password is checked; the account is passed on as typed, after trimming.
                if (!Utils.verifyPassword(password)) {
                    ToastUtil.show(mContext, "输入密码格式错误");
                } else {
                    mPlatforRegisterCallback.platforRegister(account, password);
                }
            }
        });

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBack.onClick(v);
            }
        });

        rlClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClose.onClick(v);
            }
        });

        // Back presses and outside touches do not close the dialog, so the close and back
        // listeners are the only exits.
        setCancelable(false);

        return view;
    }

    public void setPlatforRegisterListener(PlatforRegisterCallback mPlatforRegisterCallback) {
        this.mPlatforRegisterCallback = mPlatforRegisterCallback;
    }

    public void setCloseClick(View.OnClickListener close) {
        mClose = close;
    }

    public void setBackClick(View.OnClickListener back) {
        mBack = back;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the default dialog frame and applies the style resolved by name from
        // "XtCustomDialog".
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
        // Both branches size from the shorter side, so the dialog keeps the same proportions when
        // rotated.
        if (screenWidth >= screenHeigh) {
            scale_x = 0.820f;
            scale_y = 0.694f;
            // Landscape 1920x1080 gives width (int)(1080 * 0.82 * 1.1) = 974 and height (int)(1080
            // * 0.694) = 749.
            window.getAttributes().width = (int) (size.y * scale_x * 1.1);
            window.getAttributes().height = (int) (size.y * scale_y);
        } else {
            scale_x = 0.888f;
            scale_y = 0.698f;
            // Portrait 1080x1920 gives width (int)(1080 * 0.888) = 959 and height (int)(1080 *
            // 0.698) = 753.
            window.getAttributes().width = (int) (size.x * scale_x);
            window.getAttributes().height = (int) (size.x * scale_y);
        }
        window.setGravity(Gravity.CENTER);
        // The attributes are changed before super.onStart(), where DialogFragment shows its
        // dialog, so the new size is in place when the window appears.
        super.onStart();
    }

    private void setPasswordEye(EditText editText) {
        // 密码框可见或不可见
        if (EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD == editText.getInputType()) {
            editText.setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
            editText.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            xt_iv_look_pwd.setImageDrawable(mContext.getResources().getDrawable(getDrawable("xt_password_unlook")));
        } else {
            editText.setInputType(EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            xt_iv_look_pwd.setImageDrawable(mContext.getResources().getDrawable(getDrawable("xt_password_look")));
        }
        // Moves the cursor back to the end of the text after the input type and transformation
        // change.
        editText.setSelection(editText.getText().toString().length());
    }

    /**
     * Fluent setters store the listeners; show() is the only public way to build an instance, and
     * it applies them through the dialog's own setters.
     */
    public static class Builder {
        private Bundle mmBundle = new Bundle();
        private PlatforRegisterCallback mmPlatforRegisterCallback;
        private View.OnClickListener mmClose;
        private View.OnClickListener mmBack;


        public PlatformRegisterDialog.Builder setPlatforRegisterListener(PlatforRegisterCallback platforRegisterCallback) {
            mmPlatforRegisterCallback = platforRegisterCallback;
            return this;
        }

        public PlatformRegisterDialog.Builder setCloseClick(View.OnClickListener close) {
            mmClose = close;
            return this;
        }

        public PlatformRegisterDialog.Builder setBackClick(View.OnClickListener back) {
            mmBack = back;
            return this;
        }

        private PlatformRegisterDialog create(Context con) {
            PlatformRegisterDialog dialog = new PlatformRegisterDialog(con);
            // No Builder method writes to this Bundle, so the dialog gets empty arguments.
            dialog.setArguments(mmBundle);
            dialog.setPlatforRegisterListener(mmPlatforRegisterCallback);
            dialog.setCloseClick(mmClose);
            dialog.setBackClick(mmBack);
            return dialog;
        }

        public PlatformRegisterDialog show(Context context, FragmentManager manager) {
            PlatformRegisterDialog dialog = null;
            // A null manager returns null without creating a dialog, so callers must handle a null
            // result.
            if (manager == null) {
                LogUtils.e(TAG, "show error : fragment manager is null.");
                return dialog;
            }
            dialog = create(context);
            LogUtils.d(TAG, "show " + TAG + ".");
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(dialog, TAG);
            ft.show(dialog);
            // Commits even after the host has saved its state instead of throwing; such a
            // transaction can be lost if that state is later restored.
            ft.commitAllowingStateLoss();
            return dialog;
        }
    }
}
