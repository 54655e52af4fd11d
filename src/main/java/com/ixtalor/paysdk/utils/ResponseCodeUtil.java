/*
 * Routes server response codes for an activity: code 1001 opens a sized re-login confirmation
 * dialog, and any other code shows the message as a toast. One shared instance keeps the last
 * activity passed in, the current dialog and its two buttons, and the click listeners read these
 * later. Confirming dismisses the dialog, stops the floating view, clears stored login info when a
 * token is present, reports log-off success to the exit callback and finishes the activity.
 * Cancelling only dismisses.
 */
package com.ixtalor.paysdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixtalor.open.XTApiFactory;
import com.ixtalor.open.XTExitResult;
import com.ixtalor.paysdk.bean.model.LoginSubUserModel;
import com.ixtalor.paysdk.bean.model.LoginUserModel;

public class ResponseCodeUtil {
    /**
     * Server code that triggers the re-login dialog instead of a toast.
     */
    private static final int TOKEN_EXPIRED = 1001;

    private static ResponseCodeUtil instance;

    private Activity mContext;

    /**
     * Creates the shared instance on the first call; later calls return that same object.
     */
    public static ResponseCodeUtil getInstance(){
        if(instance==null)
            instance = new ResponseCodeUtil();
        return instance;
    }

    public void responseDealWith(Activity context, int code, String msg){
        // Stored before the switch because the confirm listener later stops floating and finishes
        // this activity; each call replaces the previous one.
        mContext = context;
        switch (code){
            case TOKEN_EXPIRED:
                showPointDialog(context);
                break;
            default:    ToastUtil.show(context, msg);
                break;
        }
    }

    /**
     * Replaced on every showPointDialog call, so both listeners act on whichever dialog was shown
     * last.
     */
    private AlertDialog alertDialog;
    private TextView dialogSubmit,dialogCancle;
    // 登录失效提示弹窗
    private void showPointDialog(Context context){
        View view = View.inflate(context, XTInflaterUtils.getLayout(context,"xt_dialog_response_code_alert_confirm"),null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(view);
        alertDialog = builder.create();
        alertDialog.show();
        //获取Window
        Window window = alertDialog.getWindow();
        float size_x = 0;
        float size_y = 0;
        //设置弹框的宽高
        WindowManager wm =  window.getWindowManager();
        Point point = new Point();
        Display d = wm.getDefaultDisplay();
        d.getSize(point);
        //横屏
        if (point.x>=point.y){
            size_x=0.7f;
            size_y=0.6f;
            window.getAttributes().width= (int) ((point.y*size_x)*1.1);
            window.getAttributes().height= (int) (point.y*size_y);
        }else {
            size_x=0.7f;
            size_y=0.6f;
            window.getAttributes().width= (int) (point.x*size_x);
            window.getAttributes().height= (int) (point.x*size_y);
        }
        window.setGravity(Gravity.CENTER);
        // Buttons are wired after the dialog is shown; both listeners are fields reused by every
        // dialog.
        dialogSubmit = view.findViewById(XTInflaterUtils.getId(context,"xt_alert_dialog_tv_confirm_submit"));
        dialogCancle = view.findViewById(XTInflaterUtils.getId(context,"xt_alert_dialog_tv_confirm_cancel"));
        dialogSubmit.setOnClickListener(onConfirmListener);
        dialogCancle.setOnClickListener(onCancleListener);
    }

    private View.OnClickListener onCancleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (alertDialog!=null){
                alertDialog.dismiss();
            }
        }
    };


    // 退出登录
    private View.OnClickListener onConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (alertDialog!=null){
                alertDialog.dismiss();
            }
            XTApiFactory.getInstance().stopFloating(mContext);
            //清除缓存用户数据
            LoginUserModel loginUserModel = LoginUserModel.getInstance();
            // The TextUtils check also treats the literal text "null" as no token, so clearing is
            // skipped then.
            if (loginUserModel != null && !TextUtils.isEmpty(loginUserModel.getToken())) {
                loginUserModel.clearUserLoginInfo(mContext);
            }
            //执行用户退出登录回调
            XTExitResult xtApiResult = new XTExitResult();
            // The exit callback receives the log-off success code before the menu flag is reset
            // and the stored activity is finished.
            xtApiResult.mResultCode = XTExitResult.GPSDKResultCodeOfLogOffSucc;
            XTApiFactory.getInstance().getExitFromPersonInfo().onExitFinish(xtApiResult);
            XTApiFactory.getInstance().setShowMenuActivity(false);
            XTApiFactory.getInstance().stopFloating(mContext);
            mContext.finish();
        }
    };







}
