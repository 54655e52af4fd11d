/*
 * Asks for a security password in a centered dialog with submit and cancel buttons. Builder only
 * attaches the callback to a new instance and adds it through a FragmentTransaction, and sets no
 * arguments. onCreateView wires both buttons and the back key, and onStart sizes the window before
 * it is shown. A non-empty trimmed password goes to the callback while the dialog stays open;
 * cancel or back closes it.
 */
package com.ixtalor.paysdk.dialog;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtalor.paysdk.base.XTBaseDialog;
import com.ixtalor.paysdk.callback.InputPasswordCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.ToastUtil;

@SuppressLint("ValidFragment")
public class InputPasswordDialog extends XTBaseDialog {
    /**
     * Serves as the log tag and as the fragment tag used by Builder.show.
     */
    private static final String TAG = "InputPasswordDialog";
    private TextView tvTitle, tvCancel, tvSubmit;
    private EditText etPassword;
    private InputPasswordCallback mInputPasswordCallback;
    /**
     * Used only for the empty-password toast. The context constructor sets it; an instance
     * recreated through the no-argument constructor has it null.
     */
    private Context mContext;

    public InputPasswordDialog() {
    }

    @SuppressLint("ValidFragment")
    public InputPasswordDialog(Context context) {
        this.mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        LogUtils.e(TAG, "onCreateView");
        View view = inflater.inflate(getLayout("xt_dialog_input_password"), container, false);
        etPassword = view.findViewById(getId("xt_et_password"));
        tvTitle = view.findViewById(getId("xt_change_nickname_tv_title"));
        tvCancel = view.findViewById(getId("xt_tv_cancel"));
        tvSubmit = view.findViewById(getId("xt_tv_submit"));

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed first, so whitespace-only input counts as empty and brings up
                // the toast, while "  1234 " reaches the callback as "1234".
                String password = etPassword.getText().toString().trim();
                if (password == null || password.equals("")) {
                    ToastUtil.show(mContext, "请输入安全密码");
                } else if (mInputPasswordCallback != null) {
                    mInputPasswordCallback.inputPassword(password);
                }

            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Blocks the default back-key and outside-touch cancel; the key listener below then
        // handles the back key itself.
        setCancelable(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean ret = false;

                // The back key dismisses rather than cancels, and returning true consumes the key.
                // Any other key returns false and passes on to default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {//表示按返回键 时的操作

                    dialog.dismiss();
                    ret = true;
                }

                return ret;
            }
        });
        return view;
    }

    //dialog基础样式
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, getStyle("XtTranslucentNoTitle"));
    }

    //dialog基础样式
    @Override
    public void onStart() {
        Window window = getDialog().getWindow();
        WindowManager wm = window.getWindowManager();
        Point windowSize=new Point();
        wm.getDefaultDisplay().getSize(windowSize);
        int width = windowSize.x;
        int height = windowSize.y;
        //根据手机的分辨率动态设置弹出界面的大小
        float size_x = 0.7f;
        float size_y = 0.5f;
        // The shorter side drives both dimensions, and a square screen lands here. For landscape
        // 1920x1080: width 0.7*1080*1.1 = 831.6, truncated to 831, and height 540. For portrait
        // 1080x1920: 756 by 540.
        if (width >= height) {
            window.getAttributes().width = (int) (size_x * windowSize.y * 1.1);
            window.getAttributes().height = (int) (size_y * windowSize.y );
        } else {
            window.getAttributes().width = (int) (size_x * windowSize.x );
            window.getAttributes().height = (int) (size_y * windowSize.x );
        }
        window.setGravity(Gravity.CENTER);
        // Called last because DialogFragment.onStart shows the dialog, and the size attributes
        // must already be set by then.
        super.onStart();
    }


    public void setInputPasswordCallback(InputPasswordCallback inputPasswordCallback) {
        this.mInputPasswordCallback = inputPasswordCallback;
    }

    public static class Builder {

        private Bundle mmBundle = new Bundle();
        private InputPasswordCallback mmInputPasswordCallback;


        public Builder() {
        }

        public Builder setInputPasswordCallback(InputPasswordCallback listener) {
            this.mmInputPasswordCallback = listener;
            return this;
        }


        /**
         * No arguments are attached, so getArguments() returns null for dialogs built here; only
         * the callback is passed on.
         */
        private InputPasswordDialog create(Context context) {

            InputPasswordDialog dialog = new InputPasswordDialog(context);
            dialog.setInputPasswordCallback(mmInputPasswordCallback);
            return dialog;
        }


        /**
         * Returns null after logging when fm is null; otherwise it creates, adds and commits a new
         * dialog and returns it.
         */
        public InputPasswordDialog show(Context context, FragmentManager fm) {
            InputPasswordDialog dialog = null;

            if (fm == null) {
                LogUtils.e(TAG, "show error : fragment manager is null.");
            } else {
                dialog = create(context);
                LogUtils.d(TAG, "show ChangeNickNameDialog");

                FragmentTransaction fts = fm.beginTransaction();
                fts.add(dialog, TAG);
                fts.show(dialog);
                fts.commitAllowingStateLoss();
            }

            return dialog;
        }
    }
}
