/*
 * Collects a nickname for a new sub-account in a centered dialog with a live character counter, a
 * submit button and a cancel button. Builder attaches the callback to a new instance and adds it
 * through a FragmentTransaction, with no arguments. onCreateView wires the buttons, the counter
 * and the back key, and onStart sizes the window. Submit passes the trimmed nickname to the
 * callback and leaves the dialog open. Cancel only dismisses the dialog, while back finishes the
 * hosting activity.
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
import android.text.Editable;
import android.text.TextWatcher;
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
import com.ixtalor.paysdk.callback.AddSubAccountCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.ToastUtil;

@SuppressLint("ValidFragment")
public class PCenterAddSubAccountDialog extends XTBaseDialog {
    /**
     * Used as the log tag and as the fragment tag in Builder.show.
     */
    private static final String TAG = "AddSubAccountDialog";
    private TextView tvCount, tvCancel, tvSubmit;
    private EditText etNickname;
    private AddSubAccountCallback mAddSubAccountCallback;
    /**
     * Needed only for the empty-nickname toast. The context constructor sets it; the no-argument
     * constructor leaves it null.
     */
    private Context mContext;

    public PCenterAddSubAccountDialog() {
    }

    @SuppressLint("ValidFragment")
    public PCenterAddSubAccountDialog(Context context) {
        this.mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(getLayout("xt_dialog_add_sub_account"), container, false);
        etNickname = view.findViewById(getId("xt_et_nickname"));
        tvCount = view.findViewById(getId("xt_tv_count"));
        tvCancel = view.findViewById(getId("xt_tv_cancel"));
        tvSubmit = view.findViewById(getId("xt_tv_submit"));

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After trimming, "  Tom " is sent as "Tom", and whitespace-only input shows the
                // toast instead.
                String nickName = etNickname.getText().toString().trim();
                if (nickName == null || nickName.equals("")) {
                    ToastUtil.show(mContext, "请输入昵称");
                } else {
                    // The callback is invoked directly, so it has to be set through the Builder or
                    // the setter before submit is tapped. The dialog stays open afterwards.
                    mAddSubAccountCallback.addSubAccountCallback(nickName);
                }

            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        etNickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the trimmed length over 12, so " abc " displays "3/12". This code only
                // displays the count and does not stop longer input.
                String string = s.toString().trim();
                tvCount.setText(string.length() + "/12");
            }
        });
        setCancelable(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean ret = false;

                if (keyCode == KeyEvent.KEYCODE_BACK) {//表示按返回键 时的操作

                    // Back finishes the whole hosting activity, not just this dialog, and returns
                    // true to consume the key; any other key returns false.
                    getActivity().finish();
                    ret = true;
                }

                return ret;
            }
        });
        return view;
    }


    public void setAddSubAccountCallback(AddSubAccountCallback addSubAccountCallback) {
        this.mAddSubAccountCallback = addSubAccountCallback;
    }

    //dialog基础样式
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, getStyle("XtCustomDialog"));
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
        float size_x = 0.82f;
        float size_y = 0.694f;
        // For landscape 1920x1080, the width is 0.82*1080*1.1 ≈ 974 and the height 0.694*1080 ≈
        // 749. For portrait 1080x1920, the factors change to 0.888 and 0.698, giving about 959 by
        // 753, both after truncation.
        if (width >= height) {
            window.getAttributes().width = (int) (size_x * windowSize.y * 1.1);
            window.getAttributes().height = (int) (size_y * windowSize.y );
        } else {
            size_x = 0.888f;
            size_y = 0.698f;
            window.getAttributes().width = (int) (size_x * windowSize.x );
            window.getAttributes().height = (int) (size_y * windowSize.x );
        }
        window.setGravity(Gravity.CENTER);
        // Runs after sizing, because DialogFragment.onStart is what shows the dialog.
        super.onStart();
    }

    public static class Builder {

        private Bundle mmBundle = new Bundle();
        private AddSubAccountCallback mmAddSubAccountCallback;

        public Builder() {
        }


        public Builder setAddSubAccountCallback(AddSubAccountCallback addSubAccountCallback) {
            this.mmAddSubAccountCallback = addSubAccountCallback;
            return this;
        }


        /**
         * Sets no arguments, so only the callback carries over to the new instance.
         */
        private PCenterAddSubAccountDialog create(Context context) {

            PCenterAddSubAccountDialog pCenterAddSubAccountDialog = new PCenterAddSubAccountDialog(context);
            pCenterAddSubAccountDialog.setAddSubAccountCallback(mmAddSubAccountCallback);
            return pCenterAddSubAccountDialog;
        }


        /**
         * When fm is null, it logs an error and returns null; otherwise it returns the committed
         * dialog.
         */
        public PCenterAddSubAccountDialog show(Context context, FragmentManager fm) {
            PCenterAddSubAccountDialog pCenterAddSubAccountDialog = null;

            if (fm == null) {
                LogUtils.e(TAG, "show error : fragment manager is null.");
            } else {
                pCenterAddSubAccountDialog = create(context);
                LogUtils.d(TAG, "show AddSubAccountDialog");

                FragmentTransaction fts = fm.beginTransaction();
                fts.add(pCenterAddSubAccountDialog, TAG);
                fts.show(pCenterAddSubAccountDialog);
                fts.commitAllowingStateLoss();
            }

            return pCenterAddSubAccountDialog;
        }
    }
}
