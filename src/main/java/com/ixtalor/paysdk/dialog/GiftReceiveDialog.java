/*
 * Shows a gift code in a centered dialog with a copy button. Builder stores the code in the
 * argument Bundle and keeps the copy callback on the new instance, then adds the dialog through a
 * FragmentTransaction. onCreateView reads the code back from the arguments and wires the button,
 * and onStart sizes the window before the dialog appears. A tap hands the code to the callback and
 * closes the dialog.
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
import com.ixtalor.paysdk.callback.GiftReceiverCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;

@SuppressLint("ValidFragment")
public class GiftReceiveDialog extends XTBaseDialog {
    /**
     * Used both as the log tag and as the fragment tag under which Builder.show adds the dialog.
     */
    private static final String TAG = "GiftReceiveDialog";
    private TextView tvCode,tvCopy;
    /**
     * Set only through setmOnCopyListener; while it is null, the copy button does nothing, and it
     * does not even close the dialog.
     */
    private GiftReceiverCallback mCopyClick;
    private Context mContext;
    private String code;
    /**
     * The no-argument constructor lets the framework recreate the fragment; such an instance gets
     * its arguments back but has neither mContext nor the copy callback.
     */
    public GiftReceiveDialog() {
    }

    @SuppressLint("ValidFragment")
    public GiftReceiveDialog(Context context) {
        this.mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(getLayout("xt_dialog_gift_receive"), container, false);
        tvCode = view.findViewById(getId("xt_gift_code"));
        tvCopy = view.findViewById(getId("xt_gift_receive"));
        Bundle bundle = getArguments();
        // Without arguments, code stays null and the code view keeps the text from the layout.
        if (bundle != null) {
            code = bundle.getString("code");
            tvCode.setText(code);
        }

        tvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once a callback is set, every tap closes the dialog. The callback itself is
                // skipped when TextUtils.isEmpty(code) holds, so a missing code closes the dialog
                // without reporting anything.
                if (mCopyClick != null) {
                    if (!TextUtils.isEmpty(code)){
                        mCopyClick.onCopyGiftCode(code);
                    }
                    dismiss();
                }

            }
        });
        // Turns off cancelling by the back key and by touches outside the dialog, so in this class
        // the copy button is the only path to dismiss().
        setCancelable(false);
        return view;
    }

    public void setmOnCopyListener(GiftReceiverCallback listener) {
        mCopyClick = listener;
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
        Point windowSize = new Point();
        wm.getDefaultDisplay().getSize(windowSize);
        int width = windowSize.x;
        int height = windowSize.y;
        //根据手机的分辨率动态设置弹出界面的大小
        float size_x = 0.7f;
        float size_y = 0.5f;
        // Both branches scale from the shorter screen side, and a square screen takes this branch.
        // For landscape 1920x1080, the width is 0.7*1080*1.1 = 831.6, truncated to 831, and the
        // height is 0.5*1080 = 540. For portrait 1080x1920, the result is 756 wide by 540 tall.
        if (width >= height) {
            window.getAttributes().width = (int) (size_x * windowSize.y * 1.1);
            window.getAttributes().height = (int) (size_y * windowSize.y);
        } else {
            window.getAttributes().width = (int) (size_x * windowSize.x);
            window.getAttributes().height = (int) (size_y * windowSize.x);
        }
        window.setGravity(Gravity.CENTER);
        // Called after the attributes are written. DialogFragment.onStart shows the dialog, so the
        // window comes up at the computed size.
        super.onStart();
    }

    public static class Builder {

        /**
         * Carries the code into the fragment's arguments, which the framework restores when it
         * recreates the fragment, unlike the callback.
         */
        private Bundle mmBundle = new Bundle();
        private GiftReceiverCallback mmCopyClick;

        public Builder() {
        }

        public Builder setCode(CharSequence code) {
            mmBundle.putCharSequence("code", code);
            return this;
        }

        public Builder setmOnCopyListener(GiftReceiverCallback listener) {
            mmCopyClick = listener;
            return this;
        }


        private GiftReceiveDialog create(Context context) {

            GiftReceiveDialog giftReceiveDialog = new GiftReceiveDialog(context);
            giftReceiveDialog.setArguments(mmBundle);
            giftReceiveDialog.setmOnCopyListener(mmCopyClick);
            return giftReceiveDialog;
        }


        /**
         * Logs an error and returns null when fm is null; otherwise it returns the dialog it just
         * added.
         */
        public GiftReceiveDialog show(Context context, FragmentManager fm) {
            GiftReceiveDialog giftReceiveDialog = null;
            if (fm == null) {
                LogUtils.e(TAG, "show error : fragment manager is null.");
            } else {
                giftReceiveDialog = create(context);
                LogUtils.d(TAG, "show GiftReceiveDialog");
                FragmentTransaction fts = fm.beginTransaction();
                fts.add(giftReceiveDialog, TAG);
                fts.show(giftReceiveDialog);
                // Commits even after the host has saved its state, instead of throwing
                // IllegalStateException; the transaction may then be lost if that state is
                // restored.
                fts.commitAllowingStateLoss();
            }
            return giftReceiveDialog;
        }
    }

}
