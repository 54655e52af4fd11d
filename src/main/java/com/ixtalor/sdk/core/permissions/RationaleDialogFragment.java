/*
 * Shows the system AlertDialog with text read from its arguments. toBundle builds the bundle under
 * the same two keys onCreateDialog reads, so the arguments have to come from it.
 */
package com.ixtalor.sdk.core.permissions;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

/**
 * 权限被拒绝且不再询问时的说明弹框，确认后去设置页面
 */
public class RationaleDialogFragment extends DialogFragment {

    /**
     * Kept only in this instance; when it is null, confirm just closes the dialog.
     */
    private View.OnClickListener onConfirmClickListener;

    public static Bundle toBundle(String message, String positiveText) {
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putString("positive_text", positiveText);
        return bundle;
    }

    public void setOnConfirmClickListener(View.OnClickListener listener) {
        this.onConfirmClickListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Both buttons close the dialog; "取消" has no listener, and the positive button also calls
        // onConfirmClickListener with a null view.
        return new AlertDialog.Builder(getActivity())
                .setMessage(bundle.getString("message"))
                .setNegativeButton("取消", null)
                .setPositiveButton(bundle.getString("positive_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onConfirmClickListener != null) {
                            onConfirmClickListener.onClick(null);
                        }
                    }
                })
                .create();
    }
}
