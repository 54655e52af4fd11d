/*
 * Shows a frameless, non-cancellable update prompt whose confirm and cancel buttons only forward
 * their clicks to listeners. The Builder stores "href" and "isup" strings in the fragment
 * arguments, creates the dialog with a Context, sets both listeners, and adds the dialog through a
 * fragment transaction. Any action on a click, including closing the dialog, is left to those
 * listeners.
 */
package com.ixtalor.paysdk.dialog;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtalor.paysdk.base.XTBaseDialog;
import com.ixtalor.paysdk.utils.LogUtils;

@SuppressLint("ValidFragment")
public class UpdateDialog extends XTBaseDialog {
    private static final String TAG = "UpdateDialog";
    private Context mContext;

    /**
     * Both listeners may be null; the click handlers check for null before calling them.
     */
    private View.OnClickListener mCancleClick;
    private View.OnClickListener mConfirmClick;

    private TextView tvContent;
    private TextView tvCancel;
    private TextView tvSubmit;

    public UpdateDialog() {
    }

    @SuppressLint("ValidFragment")
    public UpdateDialog(Context context) {
        this.mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Logged at error level on every view creation.
        LogUtils.e(TAG, "onCreateView");
        // Layout and view ids are resolved by resource name through XTBaseDialog helpers.
        View view = inflater.inflate(getLayout("xt_dialog_update"), container, false);
        tvContent = view.findViewById(getId("xt_tv_content"));
        tvCancel = view.findViewById(getId("xt_tv_confirm_cancel"));
        tvSubmit = view.findViewById(getId("xt_tv_confirm_submit"));

        Bundle bundle = getArguments();
        if (bundle != null) {

            bundle.getString("href");
            bundle.getString("isup");
        }
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no confirm listener the click does nothing, and because the dialog is not
                // cancellable it stays on screen.
                if (mConfirmClick != null) {
                    mConfirmClick.onClick(v);
                }


            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCancleClick != null) {
                    mCancleClick.onClick(v);
                }

            }
        });
        // Back presses and outside touches do not dismiss the dialog, so a listener must close it.
        setCancelable(false);
        return view;
    }


    public void setmOnCancleListener(View.OnClickListener cancleListener) {
        this.mCancleClick = cancleListener;
    }

    public void setmOnConfirmListener(View.OnClickListener confirmListener) {
        this.mConfirmClick = confirmListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the default frame and applies the XtTranslucentNoTitle style resolved by name.
        setStyle(STYLE_NO_FRAME, getStyle("XtTranslucentNoTitle"));
    }


    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * Same build-and-show pattern as the other dialogs: argument values go into a Bundle,
     * listeners are held until create copies them onto the new dialog.
     */
    public static class Builder {
        private Bundle mmBundle = new Bundle();
        private View.OnClickListener mmCancleClick;
        private View.OnClickListener mmConfirmClick;


        /**
         * Stored under the "href" key that onCreateView reads.
         */
        public Builder setHerf(CharSequence herf) {
            mmBundle.putCharSequence("href", herf);
            return this;
        }

        /**
         * Stored under the "isup" key that onCreateView reads.
         */
        public Builder setIsup(CharSequence isup) {
            mmBundle.putCharSequence("isup", isup);
            return this;
        }

        public Builder setOnCancleListener(View.OnClickListener onCancleListener) {
            this.mmCancleClick = onCancleListener;
            return this;
        }

        public Builder setOnConfirmListener(View.OnClickListener onConfirmListener) {
            this.mmConfirmClick = onConfirmListener;
            return this;
        }

        /**
         * Private, so a dialog can only be obtained through show.
         */
        private UpdateDialog create(Context context) {
            UpdateDialog dialog = new UpdateDialog(context);
            dialog.setArguments(mmBundle);
            dialog.setmOnConfirmListener(mmConfirmClick);
            dialog.setmOnCancleListener(mmCancleClick);
            return dialog;
        }

        /**
         * Returns null and shows nothing when the FragmentManager is null.
         */
        public UpdateDialog show(Context context, FragmentManager fm) {
            UpdateDialog dialog = null;
            if (fm == null) {
                LogUtils.e(TAG, "show error : fragment manager is null.");
            } else {
                dialog = create(context);
                LogUtils.d(TAG, "show ConfirmDialog");

                // 开启事务
                FragmentTransaction ft = fm.beginTransaction();
                // 添加
                ft.add(dialog, TAG);

                // 显示出来
                ft.show(dialog);

                // Commits even after the activity has saved its state, at the cost of losing the
                // transaction if that state is later restored.
                ft.commitAllowingStateLoss();
            }
            return dialog;
        }
    }
}
