/*
 * A dialog fragment that collects one piece of feedback text and hands it to a listener supplied
 * by the caller. Builder keeps a cancel listener and a FeedBackSubmitCallback, create passes both
 * to a new instance, and show adds it through a fragment transaction. Submit trims the text and
 * calls the callback only when the result is non-empty; otherwise it shows a toast. Neither button
 * dismisses the dialog here; that is left to the listeners or to the Back key.
 */
package com.ixtalor.paysdk.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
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
import com.ixtalor.paysdk.callback.FeedBackSubmitCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;

@SuppressLint("ValidFragment")
public class FeedbackDialog extends XTBaseDialog {

    private static String TAG = "FeedbackDialog";
    private TextView tvCancel;
    private TextView tvSubmit;
    private EditText etFeedback;

    public FeedbackDialog() {
    }

    @SuppressLint("ValidFragment")
    public FeedbackDialog(Context context) {

        mContext = context;
    }

    /**
     * Set by Builder.create before the fragment is added, and read only inside the click handlers.
     */
    private FeedBackSubmitCallback mSubmitListener;
    private View.OnClickListener mCancelListener;
    private Context mContext;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout("xt_dialog_feedback"), container, false);
        tvCancel = view.findViewById(getId("xt_tv_feedback_cancel"));
        tvSubmit = view.findViewById(getId("xt_tv_feedback_submit"));
        etFeedback = view.findViewById(getId("xt_et_feedback"));

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCancelListener.onClick(v);
            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes text that is only whitespace count as empty, so it produces the
                // toast instead of a callback.
                String content = etFeedback.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.show(mContext, "请输想反馈的问题");
                } else {
                    mSubmitListener.onFeedBackSubmitCallback(content);
                }
            }
        });

        // Not cancelable, so outside touches do nothing. The key listener below still dismisses on
        // Back.
        setCancelable(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean result = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    dialog.dismiss();

                    result = true;

                }

                return result;
            }

        });
        return view;

    }

    public void setFeedBackSubmitCallback(FeedBackSubmitCallback callback) {
        mSubmitListener = callback;
    }

    public void setCancelListener(View.OnClickListener listener) {
        mCancelListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, getStyle("XtTranslucentNoTitle"));
    }

    @Override
    public void onStart() {
        Window dialogWindow = getDialog().getWindow();
        WindowManager wm = dialogWindow.getWindowManager();
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        int width = size.x;
        int height = size.y;
        // On 1920x1080 landscape the width is 1080*0.8*1.1, about 950, and the height is about
        // 756. On 1080x1920 portrait the width is 864 and the height is about 756.
        float size_x = 0.8f;
        float size_y = 0.7f;
        if (width >= height) {
            //横屏
            dialogWindow.getAttributes().width = (int) (size.y * size_x * 1.1);
            dialogWindow.getAttributes().height = (int) (size.y * size_y);
        } else {
            //竖屏
            dialogWindow.getAttributes().width = (int) (size.x * size_x);
            dialogWindow.getAttributes().height = (int) (size.x * size_y);
        }

        dialogWindow.setGravity(Gravity.CENTER);
        super.onStart();
    }


    /**
     * Collects the two listeners and passes them to each dialog it creates; mmBundle is never
     * written to.
     */
    public static class Builder {

        private View.OnClickListener mmCancelListener;
        private FeedBackSubmitCallback mmSubmitListener;
        private Bundle mmBundle = new Bundle();

        public FeedbackDialog.Builder setCancelListener(View.OnClickListener cancelListener) {
            this.mmCancelListener = cancelListener;
            return this;
        }

        public FeedbackDialog.Builder setFeedBackSubmitCallback(FeedBackSubmitCallback callback) {
            this.mmSubmitListener = callback;
            return this;
        }

        private FeedbackDialog create(Context context) {
            FeedbackDialog dialog = new FeedbackDialog(context);
            dialog.setCancelListener(mmCancelListener);
            dialog.setFeedBackSubmitCallback(mmSubmitListener);
            return dialog;
        }

        /**
         * A null manager logs an error and returns null. Otherwise a new dialog is added under TAG
         * with commitAllowingStateLoss and shown once the transaction runs.
         */
        public FeedbackDialog show(Context context, FragmentManager fm) {
            FeedbackDialog dialog = null;
            if (fm == null) {
                LogUtils.e(TAG, "show error : fragment manager is null.");
            } else {
                dialog = create(context);
                LogUtils.d(TAG, "show ChangeNickNameDialog");
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(dialog, TAG);
                ft.show(dialog);
                ft.commitAllowingStateLoss();
            }

            return dialog;
        }

    }
}
