/*
 * Shows and closes one loading dialog with a spinning image for each instance. showProgressDialog
 * builds a fresh dialog whenever none is on screen, and dismissal clears the field (unless a newer
 * dialog already took it) so the next call starts over. closeProgressDialog cancels the dialog
 * that is showing.
 */
package com.ixtalor.paysdk.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class ProgressUtils {
    private Context mContext;
    private Dialog mResponseServerDialogWindow;

    public ProgressUtils(Context mContext){
        this.mContext=mContext;
    }
    public  void showProgressDialog(){
        // A call while a dialog is already showing does nothing, so repeated shows never stack
        // dialogs.
        if (mResponseServerDialogWindow == null || !mResponseServerDialogWindow.isShowing()) {
            View mView = LayoutInflater.from(mContext).inflate(XTInflaterUtils.getLayout(mContext, "xt_loading_progress_dialog"), null);
            ImageView progressImage = mView
                    .findViewById(XTInflaterUtils.getId(mContext, "xt_iv_progress_dialog"));
            Animation progressAnimation = AnimationUtils.loadAnimation(mContext, XTInflaterUtils.getAnim(mContext, "xt_loading_progress_anim"));
            progressImage.startAnimation(progressAnimation);
            mResponseServerDialogWindow = new Dialog(mContext, XTInflaterUtils.getStyle(mContext, "XtProgressRoundTheme"));
            mResponseServerDialogWindow.setContentView(mView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The back key can cancel the dialog, but a touch outside it cannot.
            mResponseServerDialogWindow.setCancelable(true);
            mResponseServerDialogWindow.setCanceledOnTouchOutside(false);
            mResponseServerDialogWindow.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Runs on both cancel and dismiss, after the call that closed the dialog, and
                    // leaves the field null if it still holds this dialog, so a later show builds a
                    // new dialog and view; a dialog shown in between is kept.
                    if (mResponseServerDialogWindow == dialog) {
                        mResponseServerDialogWindow = null;
                    }
                }
            });
            mResponseServerDialogWindow.show();
        }
    }
    public void closeProgressDialog() {
        if (mResponseServerDialogWindow != null && mResponseServerDialogWindow.isShowing()) {
            // cancel also dismisses, which fires the listener above; a call with no dialog showing
            // is ignored.
            mResponseServerDialogWindow.cancel();
        }
    }
}
