/*
 * Shows a dialog, which the user cannot cancel, for entering a phone number, asking for a
 * verification code and submitting it. The Builder puts a type string and an account value into
 * the fragment arguments and hands three callbacks to the dialog through setters. It then adds the
 * dialog with a FragmentTransaction. onCreateView binds the views, reads the type back and wires
 * each tap to a callback along with the current trimmed field text. The only work the dialog does
 * itself is masking a valid typed number into a hint line. onCreate sets the frameless style, and
 * onStart sizes the window from the display before it appears.
 */
package com.ixtalor.paysdk.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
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

@SuppressLint("ValidFragment")
public class PhoneRegisterDialog extends XTBaseDialog {

    private static final String TAG = "PhoneRegisterDialog";

    private EditText etAccount;

    private EditText etCode;
    private TextView tvGetCode;
    private TextView tvTelephone;
    private TextView tvNext;
    private TextView tvBack;

    /**
     * Read from the arguments under KEY_TYPE in onCreateView and passed unchanged to the get-code
     * callback; it stays null when the dialog has no arguments.
     */
    private String type;

    private View.OnClickListener mBackLogin;

    private Context mContext;

    /**
     * Both callbacks are only ever assigned through the setters, which the Builder calls. The
     * click handlers invoke them with no null check, so a dialog shown without them fails on the
     * first tap.
     */
    private GetVerificationCodeCallback mGetVerificationCodeCallback;
    private CheckVerificationCodeCallback mCheckVerificationCodeCallback;

    /**
     * Shared by the Builder, which writes the arguments, and by onCreateView, which reads them, so
     * a key must not change on only one side.
     */
    private static final String KEY_TYPE = "type";
    private static final String KEY_TITLE = "title";
    private static final String KEY_ACCOUNT = "account";

    /**
     * The system uses this no-argument form when it re-creates the fragment. An instance built
     * this way has no context and no callbacks.
     */
    public PhoneRegisterDialog() {
    }

    /**
     * Lets the Builder hand over a context directly. ValidFragment is suppressed because the
     * system never calls this constructor itself.
     */
    @SuppressLint("ValidFragment")
    public PhoneRegisterDialog(Context context) {
        this.mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The layout and view ids are resolved by resource name through the base-class lookups
        // rather than through generated constants.
        View view = inflater.inflate(getLayout("xt_dialog_phone_register"), container, false);
        etAccount = view.findViewById(getId("xt_et_account"));
        etCode = view.findViewById(getId("xt_et_code"));
        tvGetCode = view.findViewById(getId("xt_tv_send"));
        tvTelephone = view.findViewById(getId("xt_tv_phone"));
        tvNext = view.findViewById(getId("xt_tv_next"));
        tvBack = view.findViewById(getId("xt_tv_back"));


        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getString(KEY_TYPE);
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
                String mobile = s.toString().trim();
                if (!mobile.isEmpty() && Utils.isMobileNO(mobile)) {
                    // Builds the hint as prefix text, then the number with characters 3 to 6
                    // replaced by stars, then suffix text; for example "13812345678" becomes
                    // "138****5678".
                    SpannableString spannableString = new SpannableString(getResources().getString(getString("xt_send_verification_code")) + mobile.substring(0, 3) + "****" + mobile.substring(7, mobile.length()) + getResources().getString(getString("xt_check_verification_code")));
                    // Colors the fixed character range from offset 12 up to, but not including,
                    // offset 23 in the hint. The range does not shift with the length of the
                    // prefix string.
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066ff")), 12, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvTelephone.setText(spannableString);
                } else {
                    // Runs whenever the field is empty or the number fails Utils.isMobileNO, so a
                    // stale masked number never stays on screen.
                    tvTelephone.setText("");
                }
            }
        });


        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = etAccount.getText().toString().trim();
                // The first argument is always an empty string. The TextView is passed so the
                // callback can change the send button itself.
                mGetVerificationCodeCallback.verificationCodeCallback("", account, tvGetCode, type);
            }
        });

        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = etAccount.getText().toString().trim();
                String code = etCode.getText().toString().trim();
                // Sends the raw trimmed account and code. This dialog does not check either one
                // for length or format.
                mCheckVerificationCodeCallback.checkCodeCallback(account, code);
            }
        });
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back action is delegated entirely; the dialog does not dismiss itself here.
                mBackLogin.onClick(v);
            }
        });

        // Back presses and touches outside do not dismiss the dialog, so only the supplied
        // callbacks can close it.
        setCancelable(false);
        return view;
    }

    public void setmBackLogin(View.OnClickListener mBackLogin) {
        this.mBackLogin = mBackLogin;
    }

    public void setmGetVerificationCodeCallback(GetVerificationCodeCallback mGetVerificationCodeCallback) {
        this.mGetVerificationCodeCallback = mGetVerificationCodeCallback;
    }

    public void setmCheckVerificationCodeCallback(CheckVerificationCodeCallback mCheckVerificationCodeCallback) {
        this.mCheckVerificationCodeCallback = mCheckVerificationCodeCallback;
    }

    /**
     * Collects the arguments and callbacks before the fragment exists. Because create is private,
     * show is the only way to get a dialog.
     */
    public static class Builder {
        private Bundle mmBundle;

        private GetVerificationCodeCallback mmGetVerificationCodeCallback;
        private CheckVerificationCodeCallback mmCheckVerificationCodeCallback;

        private View.OnClickListener mmOnBackLogin;

        public Builder() {
            mmBundle = new Bundle();
        }

        public Builder setType(CharSequence type) {
            mmBundle.putCharSequence(KEY_TYPE, type);
            return this;
        }
        public Builder setAccount(CharSequence account) {
            mmBundle.putCharSequence(KEY_ACCOUNT, account);
            return this;
        }

        public Builder setBackLoginClick(View.OnClickListener mOnBackLogin) {
            this.mmOnBackLogin = mOnBackLogin;
            return this;
        }

        public Builder setGetVerificationCodeClick(GetVerificationCodeCallback getVerificationCodeCallback) {
            this.mmGetVerificationCodeCallback = getVerificationCodeCallback;
            return this;
        }

        public Builder setCheckVerificationCodeClick(CheckVerificationCodeCallback checkVerificationCodeCallback) {
            this.mmCheckVerificationCodeCallback = checkVerificationCodeCallback;
            return this;
        }

        /**
         * Copies the bundle and callbacks into a fresh dialog. Arguments must be set before the
         * fragment is added, which is why this happens inside create.
         */
        private PhoneRegisterDialog create(Context context) {
            PhoneRegisterDialog dialog = new PhoneRegisterDialog(context);
            dialog.setArguments(mmBundle);
            dialog.setmGetVerificationCodeCallback(mmGetVerificationCodeCallback);
            dialog.setmCheckVerificationCodeCallback(mmCheckVerificationCodeCallback);
            dialog.setmBackLogin(mmOnBackLogin);
            return dialog;
        }

        /**
         * Returns null and logs an error when fm is null. Otherwise it returns the dialog that was
         * just added.
         */
        public PhoneRegisterDialog show(Context context, FragmentManager fm) {
            PhoneRegisterDialog dialog = null;
            if (fm == null) {
                LogUtils.e(TAG, "show error : fragment manager is null.");
            } else {
                dialog = create(context);
                LogUtils.d(TAG, "show SelectPTBTypeDialog.");
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(dialog, TAG);
                ft.show(dialog);
                // Commits even if the host's state was already saved, accepting that the
                // transaction may be lost on restore instead of throwing.
                ft.commitAllowingStateLoss();
            }

            return dialog;
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the dialog is created, or the style has no effect.
        setStyle(DialogFragment.STYLE_NO_FRAME, getStyle("XtCustomDialog"));
    }

    /**
     * Sizes the window from the shorter side of the display and then centers it. The sizes are set
     * before super.onStart, which shows the dialog.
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
            // In landscape both sizes come from the height; on a 1920x1080 display this gives
            // width 1080*0.82*1.1 ≈ 974 and height 1080*0.694 ≈ 749.
            window.getAttributes().width = (int) ((outSize.y * size_x) * 1.1);
            window.getAttributes().height = (int) (outSize.y * size_y);
        } else {
            size_x = 0.888f;
            size_y = 0.698f;
            // In portrait both sizes come from the width; on a 1080x1920 display this gives width
            // 1080*0.888 ≈ 959 and height 1080*0.698 ≈ 753.
            window.getAttributes().width = (int) (outSize.x * size_x);
            window.getAttributes().height = (int) (outSize.x * size_y);
        }
        //设置dialog显示居中
        window.setGravity(Gravity.CENTER);
        super.onStart();
    }
}
