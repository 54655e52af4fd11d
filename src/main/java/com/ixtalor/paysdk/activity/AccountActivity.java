/*
 * Shows the logged-in user's account page and hosts its sub-screens. It loads profile data from
 * the server into the shared LoginUserModel singleton and the header views. Each entry row starts
 * an embedded activity through a LocalActivityManager and swaps that activity's decor view into a
 * FrameLayout. Nickname edits and account switching by logout are handled here too. A new avatar
 * is picked through LQRPhotoSelectUtils, cropped to a circle, saved to local storage, uploaded to
 * OSS with temporary credentials fetched from the server, and its URL is posted back. Server
 * replies arrive through NetWorkCallback objects keyed by a flag string, and the successCallback
 * registered with CallbackUtil re-fetches user info whenever it is triggered.
 */
package com.ixtalor.paysdk.activity;

import android.Manifest;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.ixtalor.open.XTApiFactory;
import com.ixtalor.open.XTExitResult;
import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.model.LoginSubUserModel;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.callback.AccountSetSuccessCallback;
import com.ixtalor.paysdk.callback.ChangeNicknameCallback;
import com.ixtalor.paysdk.dialog.ChangeNickNameDialog;
import com.ixtalor.paysdk.dialog.ConfirmDialog;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.CallbackUtil;
import com.ixtalor.paysdk.utils.LQRPhotoSelectUtils;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.ResponseCodeUtil;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;
import com.ixtalor.paysdk.utils.Utils;
import com.ixtalor.paysdk.view.CircleImageView;
import com.ixtalor.paysdk.view.PopupWindow_Paizhao;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

/**
 * Implementing Serializable lets this instance be passed to Intent.putExtra(String, Serializable)
 * under the "accountContext" key when each embedded screen is started.
 */
public class AccountActivity extends XTBaseActivity implements Serializable{
    private static final String TAG = "AccountActivity";
    /**
     * Container for the embedded screens. Each entry click clears it, adds the new embedded
     * activity's decor view, then makes it visible; showFrameLayout and hideFrameLayout toggle
     * both its visibility and its clickability.
     */
    public FrameLayout frameLayout_account_group;
    private TextView nickname,
            username,
            sub_account, //子账号昵称
            tvVersionCode,
            tvIsBindPhone, //是否绑定手机号
            tvIsSetLevel2Password; //是否设置了二级密码
    private ImageView change_sub_account; //切换用户的按钮
    //用户使用钱箱、订单、和玩额的布局
    private LinearLayout xt_ll_ticket_over, xt_ll_order_over, xt_ll_wallet_over;
    private LQRPhotoSelectUtils mLqrPhotoSelectUtils;           //头像选择对象
    private PopupWindow_Paizhao menuWindow;  //头像选择弹出框
    private CircleImageView headIcon;  //用户头像

    /**
     * Filled only from a successful getUserInfo reply. The second-level password row reads it at
     * click time, so a later refresh changes which mode that row opens.
     */
    public int has_password; //2级密码是否设置，0：未设置

    private RelativeLayout rlSetLevel2Password, rlBindingPhone,rlTrumpetManage, rlVerified,rlUpdatePassword;

    private ChangeNickNameDialog changeNickNameDialog;

    /**
     * Built with this activity as the parent. onCreate passes the saved state to it through
     * dispatchCreate before any embedded activity is started through it.
     */
    final LocalActivityManager localActivityManager = new LocalActivityManager(this, true);


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The order matters: the layout must be set before initView looks views up, and listeners
        // are attached only after the views exist. initData runs last because its network reply
        // writes into those views.
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_account"));
        localActivityManager.dispatchCreate(savedInstanceState);
        // Registers the refresh callback so another screen can ask this page to reload user info
        // through CallbackUtil.
        CallbackUtil.getInstance().setSuccessCallback(successCallback);
        initView();
        initListener();
        initData();
    }

    /**
     * 初始化view
     */
    private void initView() {
        // Views are looked up by resource name through getId rather than through generated id
        // constants, so renaming a layout id breaks these lookups at runtime, not at compile time.
        frameLayout_account_group= findViewById(getId("frameLayout_account_group"));
        nickname = findViewById(getId("xt_tv_nick_name"));
        username = findViewById(getId("xt_tv_username"));
        sub_account = findViewById(getId("xt_tv_sub_account"));
        change_sub_account = findViewById(getId("xt_iv_change_sub_account"));
        headIcon = findViewById(getId("xt_iv_head_icon"));
        xt_ll_ticket_over = findViewById(getId("xt_ll_ticket_over"));
        xt_ll_order_over = findViewById(getId("xt_ll_order_over"));
        xt_ll_wallet_over = findViewById(getId("xt_ll_wallet_over"));
        rlUpdatePassword = findViewById(getId("xt_rl_update_password"));
        rlBindingPhone = findViewById(getId("xt_rl_binding_phone"));

        rlTrumpetManage = findViewById(getId("xt_rl_trumpet_manage"));
        rlVerified = findViewById(getId("xt_rl_verified"));
        rlSetLevel2Password = findViewById(getId("xt_rl_set_level2_password"));
        tvIsBindPhone = findViewById(getId("tv_bind_flag"));
        tvIsSetLevel2Password = findViewById(getId("tv_set_level2_password_flag"));
        tvVersionCode = findViewById(getId("xt_account_tv_version_code"));
        //设置版本号
        tvVersionCode.setText(Utils.getVersion(this,"sdk_version"));
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        // The cancel and confirm listeners read the confirmDialog field, so the field is assigned
        // here, before the user can tap either button.
        change_sub_account.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //切换账号
                confirmDialog = new ConfirmDialog.Builder()
                        .setTtile("切换账号")
                        .setContent("是否退出当前账号")
                        .setOnCancleListener(onCancleListener)
                        .setOnConfirmListener(onConfirmListener)
                        .show(AccountActivity.this, getFragmentManager());
            }
        });
        // The dialog is kept in a field so that the nickname reply handler can dismiss it once the
        // server answers. The entered name comes back through changeNicknameCallback.
        nickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("AccountActivity","ChangeNickNameDialog");
                //修改昵称
                changeNickNameDialog = new ChangeNickNameDialog.Builder().setChangeNicknameCallback(changeNicknameCallback).show(AccountActivity.this, getFragmentManager());
            }
        });
        headIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.e(TAG, "头像点击事件");
                // A new selector is created on every avatar tap. itemsOnClick,
                // onRequestPermissionsResult and handleActivityResult all use this field, so they
                // depend on a tap having happened first. When a photo is chosen, onFinish decodes
                // it, crops it round, shows it and hands it to Savetolocal.
                mLqrPhotoSelectUtils = new LQRPhotoSelectUtils(AccountActivity.this, new LQRPhotoSelectUtils.PhotoSelectListener() {
                    @Override
                    public void onFinish(File outputFile, Uri outputUri) {
                        try {
                            // If the chosen file cannot be opened, the FileNotFoundException is
                            // caught and the old avatar stays on screen; nothing is saved or
                            // uploaded.
                            Bitmap bitmap= toRoundBitmap(BitmapFactory.decodeStream(new FileInputStream(outputFile)));
                            headIcon.setImageDrawable(new BitmapDrawable(bitmap));
                            //上传头像进行同步服务器
                            Savetolocal(bitmap);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }, true);
                // The popup is created with getParent() as its context, since this page runs
                // inside a parent activity. It is shown at the bottom centre, anchored on
                // xt_head_icon_rl; its item clicks go to itemsOnClick.
                menuWindow = new PopupWindow_Paizhao(getParent(), itemsOnClick);
                menuWindow.showAtLocation((View) findViewById(getId("xt_head_icon_rl")), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        //几个订单入口的点击事件
        xt_ll_ticket_over.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Every entry follows the same steps: remove the previous embedded view, start the
                // target activity under a fixed id string in localActivityManager, add its decor
                // view, then show the container. The id string names the manager's slot for that
                // screen, so repeated taps address the same slot.
                frameLayout_account_group.removeAllViews();
                Intent intent=new Intent(AccountActivity.this,TicketListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Hands this activity to the embedded screen as a Serializable extra under
                // accountContext.
                intent.putExtra("accountContext", AccountActivity.this);
                frameLayout_account_group.addView(localActivityManager.startActivity("TicketListActivity",
                        intent).getDecorView());
                showFrameLayout();
            }
        });
        xt_ll_order_over.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                frameLayout_account_group.removeAllViews();
                Intent intent=new Intent(AccountActivity.this,MyOrderListdActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("accountContext", AccountActivity.this);
                frameLayout_account_group.addView(localActivityManager.startActivity("MyOrderListdActivity",
                        intent).getDecorView());
                showFrameLayout();
            }
        });
        xt_ll_wallet_over.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtil.show(AccountActivity.this, "敬请期待");
            }
        });

        //修改密码
        rlUpdatePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frameLayout_account_group.removeAllViews();
                Intent intent=new Intent(AccountActivity.this,ChangePwdActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("accountContext", AccountActivity.this);
                frameLayout_account_group.addView(localActivityManager.startActivity("ChangePwdActivity",
                        intent).getDecorView());
                showFrameLayout();
            }
        });
        rlBindingPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frameLayout_account_group.removeAllViews();
                Intent intent=new Intent(AccountActivity.this,BindPhoneActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("accountContext", AccountActivity.this);
                frameLayout_account_group.addView(localActivityManager.startActivity("BindPhoneActivity",
                        intent).getDecorView());
                showFrameLayout();
            }
        });

        rlTrumpetManage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                frameLayout_account_group.removeAllViews();
                Intent intent=new Intent(AccountActivity.this,TrumpetManageActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("accountContext", AccountActivity.this);
                frameLayout_account_group.addView(localActivityManager.startActivity("TrumpetManageActivity",
                        intent).getDecorView());
                showFrameLayout();
            }
        });

        rlVerified.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                frameLayout_account_group.removeAllViews();
                Intent intent=new Intent(AccountActivity.this,VerifiedActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("accountContext", AccountActivity.this);
                frameLayout_account_group.addView(localActivityManager.startActivity("VerifiedActivity",
                        intent).getDecorView());
                showFrameLayout();
            }
        });

    }

    /**
     * 初始化数据
     */
    private void initData() {
        // A request is sent only when a non-empty token exists; otherwise the header keeps its
        // layout defaults and the second-level password row gets no listener. The reply is handled
        // by mNetWorkCallback under the flag getUserInfo.
        LoginUserModel userInfo = LoginUserModel.getInstance();
        if (userInfo != null && ! TextUtils.isEmpty(userInfo.getToken())) {
            try {
                HashMap<String, String> userInfoMps = new HashMap<>();
                userInfoMps.put("token", userInfo.getToken());
                HttpCom.POST(NetRequestURL.getUserInfo, mNetWorkCallback, userInfoMps,"getUserInfo");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 网络请求回调
     */
    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String result, String flag) {
            LogUtils.i(TAG, flag + ":请求成功:" + result);
            // The flag check makes this callback act only on getUserInfo replies, which both
            // initData and successCallback send.
            if (flag.equals("getUserInfo")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    // Code 1 is the only success value. Every field of data.userInfo is copied
                    // into the LoginUserModel singleton, and then the header is redrawn from it. A
                    // body that is not valid JSON ends in the JSONException branch, and nothing is
                    // updated.
                    if (code == 1) {

                        JSONObject dataJsonObject = jsonObject.optJSONObject("data");
                        final JSONObject userInfo = dataJsonObject.optJSONObject("userInfo");

                        // Per the field comment, 0 means no second-level password is set. Any
                        // other value counts as set for the badge below.
                        has_password = userInfo.optInt("has_password");

                        LoginUserModel.getInstance().setUsername(userInfo.optString("username"));
                        // The stored token is replaced by the one in the reply, so later requests
                        // from any screen send the value the server just returned.
                        LoginUserModel.getInstance().setToken(userInfo.optString("token"));
                        LoginUserModel.getInstance().setNickname(userInfo.optString("nickname"));
                        LoginUserModel.getInstance().setMobile(userInfo.optString("mobile"));
                        LoginUserModel.getInstance().setScore(userInfo.optInt("score"));
                        LoginUserModel.getInstance().setExpires_in(userInfo.optInt("expires_in"));
                        LoginUserModel.getInstance().setEmail(userInfo.optString("email"));
                        LoginUserModel.getInstance().setIdcard(userInfo.optString("idcard"));
                        LoginUserModel.getInstance().setPortrait(userInfo.optString("portrait"));

                        //在这里添加UI更新
                        nickname.setText(LoginUserModel.getInstance().getNickname());
                        username.setText("3011账号：" + LoginUserModel.getInstance().getUsername());
                        // The sub-account label comes from LoginSubUserModel, not from this reply.
                        sub_account.setText(LoginSubUserModel.getInstance().getNickname());
                        String path=LoginUserModel.getInstance().getPortrait();
                        // An empty portrait falls back to the bundled xt_user_icon drawable.
                        // Otherwise Utils.fillImage loads the image from the stored path.
                        if(!TextUtils.isEmpty(path)&&!path.equals("")){
                            Utils.fillImage(headIcon, path);
                        }else{
                            LogUtils.e(TAG, "用户未设置头像使用默认头像");
                            headIcon.setImageResource(getDrawable("xt_user_icon"));
                        }
                        // The badge next to the phone row is shown only while the reply carries an
                        // empty mobile number.
                        if(TextUtils.isEmpty(userInfo.optString("mobile"))){
                            tvIsBindPhone.setVisibility(View.VISIBLE);
                        }else{
                            tvIsBindPhone.setVisibility(View.GONE);
                        }

                        // The second-level password badge is shown only when has_password is 0.
                        if(userInfo.optInt("has_password")==0){
                            tvIsSetLevel2Password.setVisibility(View.VISIBLE);
                        }else{
                            tvIsSetLevel2Password.setVisibility(View.GONE);
                        }


                        //二级密码设置
                        rlSetLevel2Password.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Without a bound mobile number the row only shows a toast. With
                                // one, has_password 0 opens SetLevel2PwdActivity with flag false,
                                // 1 opens it with flag true, and any other value opens nothing.
                                if(TextUtils.isEmpty(userInfo.optString("mobile"))){
                                    ToastUtil.show(AccountActivity.this, "请绑定手机号");
                                }else{

                                    if(has_password==0){
                                        frameLayout_account_group.removeAllViews();
                                        Intent intent=new Intent(AccountActivity.this,SetLevel2PwdActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("accountContext", AccountActivity.this);
                                        intent.putExtra("flag", false);
                                        frameLayout_account_group.addView(localActivityManager.startActivity("SetLevel2PwdActivity",
                                                intent).getDecorView());
                                        showFrameLayout();
                                    }else if(has_password==1){

                                        frameLayout_account_group.removeAllViews();
                                        Intent intent=new Intent(AccountActivity.this,SetLevel2PwdActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("accountContext", AccountActivity.this);
                                        intent.putExtra("flag", true);
                                        frameLayout_account_group.addView(localActivityManager.startActivity("SetLevel2PwdActivity",
                                                intent).getDecorView());
                                        showFrameLayout();
                                    }
                                }
                            }
                        });

                        LogUtils.e(TAG, "个人信息获取成功");
                    } else {
                        final String msg = jsonObject.optString("msg");
                        LogUtils.e(TAG, "个人信息获取失败" + msg);
                        // Only code 1001 is passed to ResponseCodeUtil. Other failure codes are
                        // logged and show nothing to the user.
                        if (code == 1001) {
                            ResponseCodeUtil.getInstance().responseDealWith(AccountActivity.this, code, msg);
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, "个人信息获取异常");
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(String msg, String flag) {
            // Transport failures and cancellations are only logged; the header keeps whatever it
            // showed before.
            LogUtils.i(TAG, flag + "--->onFailure:  " + msg);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, java.lang.String flag) {
            LogUtils.i(TAG, "onCancelled:");
        }

    };

    /**
     * 修改昵称回调
     */
    ChangeNicknameCallback changeNicknameCallback = new ChangeNicknameCallback() {

        @Override
        public void addChangeNicknameCallback(String nickname) {
            // Sends the new nickname with the current token, and the reply goes to
            // changeNickNameCallback. Without a token nothing is sent and the dialog stays open.
            final LoginUserModel userInfo = LoginUserModel.getInstance();
            if (userInfo != null && !TextUtils.isEmpty(userInfo.getToken())) {
                Map<String, String> params = new HashMap<>();
                params.put("nickname", nickname);
                params.put("token", userInfo.getToken());

                HttpCom.POST(NetRequestURL.changeNickName, changeNickNameCallback, params, "changeNickName");
            }
        }
    };
    /**
     * 修改昵称网络请求回调
     */
    NetWorkCallback changeNickNameCallback = new NetWorkCallback() {

        @Override
        public void onSuccess(String result, String flag) {
            if (flag.equals("changeNickName")) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    if (code == 1) {
                        JSONObject dataJsonObject = jsonObject.optJSONObject("data");
                        JSONObject userInfoObject = dataJsonObject.optJSONObject("userInfo");
                        // The label is set from the nickname the server returns, not from the text
                        // the user typed. The whole userInfo object also overwrites the singleton,
                        // token included.
                        final String new_nickName = userInfoObject.optString("nickname");
                        String user_name = userInfoObject.optString("username");


                        LoginUserModel.getInstance().setUsername(userInfoObject.optString("username"));
                        LoginUserModel.getInstance().setToken(userInfoObject.optString("token"));
                        LoginUserModel.getInstance().setNickname(userInfoObject.optString("nickname"));
                        LoginUserModel.getInstance().setMobile(userInfoObject.optString("mobile"));
                        LoginUserModel.getInstance().setScore(userInfoObject.optInt("score"));
                        LoginUserModel.getInstance().setExpires_in(userInfoObject.optInt("expires_in"));
                        LoginUserModel.getInstance().setEmail(userInfoObject.optString("email"));
                        LoginUserModel.getInstance().setIdcard(userInfoObject.optString("idcard"));
                        LoginUserModel.getInstance().setPortrait(userInfoObject.optString("portrait"));

                        //在这里刷新下
                        nickname.setText(new_nickName);

                        LogUtils.i(TAG, flag + ":昵称修改成功:" + result);
                        ToastUtil.show(AccountActivity.this, "昵称修改成功");
                        if(changeNickNameDialog!=null){
                            changeNickNameDialog.dismiss();
                        }
                    } else {
                        // On any code other than 1 the dialog is closed before the error is
                        // reported. Code 1001 goes to ResponseCodeUtil; every other code is shown
                        // as a toast with the server's msg.
                        if(changeNickNameDialog!=null){
                            changeNickNameDialog.dismiss();
                        }
                        final String msg = jsonObject.optString("msg");
                        LogUtils.i(TAG, flag + ":昵称修改失败:" + msg);
                        if (code == 1001) {
                            ResponseCodeUtil.getInstance().responseDealWith(AccountActivity.this, code, msg);
                        } else {
                            ToastUtil.show(AccountActivity.this, "昵称修改失败" + ":" + msg);
                        }
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON leaves the dialog open and shows nothing;
                    // onFailure below also only logs, so the dialog stays open in that case too.
                    e.printStackTrace();
                }

            }
        }


        @Override
        public void onFailure(String msg, String flag) {
            LogUtils.i(TAG, flag + "--->onFailure" + msg);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, java.lang.String flag) {
            LogUtils.i(TAG, "onCancelled:");
        }

    };

    /**
     * Shared by the switch-account click handler, which assigns it, and the two listeners below,
     * which dismiss it.
     */
    private ConfirmDialog confirmDialog;

    //取消切换
    private View.OnClickListener onCancleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (confirmDialog != null) {
                confirmDialog.dismiss();
            }
        }
    };
    //确定切换
    private View.OnClickListener onConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // On confirm, the logout request is sent with the current token. Success stops the
            // floating window, clears the cached login data, reports result code -5 to the exit
            // callback and finishes. Failure reports -6 and finishes as well, so the page closes
            // either way. Without a token the dialog only closes.
            if (confirmDialog != null) {
                confirmDialog.dismiss();
                LoginUserModel userInfo = LoginUserModel.getInstance();
                if (userInfo != null && !TextUtils.isEmpty(userInfo.getToken())) {
                    Map<String, String> params = new HashMap<>();
                    params.put("token", userInfo.getToken());
                    HttpCom.POST(NetRequestURL.logout, new NetWorkCallback() {
                        @Override
                        public void onSuccess(String result, String flag) {
                            Log.e("AccountActivity", "切换账号注销成功");
                            XTApiFactory.getInstance().stopFloating(AccountActivity.this);
                            LoginUserModel userInfo = LoginUserModel.getInstance();
                            // The singleton is read again and checked before clearing, because the
                            // reply arrives later than the check made before sending.
                            if (userInfo != null && !TextUtils.isEmpty(userInfo.getToken())) {
                                //清空缓存数据，重置用户信息和子用户数据
                                userInfo.clearUserLoginInfo(AccountActivity.this);
                            }
                            ToastUtil.show(AccountActivity.this, "切换成功请重新登录");

                            //回调注销
                            XTExitResult xtExitResult = new XTExitResult();
                            xtExitResult.mResultCode = XTExitResult.GPSDKResultCodeOfLogOffSucc;
                            XTApiFactory.getInstance().getExitFromPersonInfo().onExitFinish(xtExitResult);
                            finish();
                        }

                        @Override
                        public void onFailure(String msg, String flag) {
                            XTExitResult xtExitResult = new XTExitResult();
                            xtExitResult.mResultCode = XTExitResult.GPSDKResultCodeOfLogOffFail;
                            XTApiFactory.getInstance().getExitFromPersonInfo().onExitFinish(xtExitResult);
                            ToastUtil.show(AccountActivity.this, "退出失败");
                            Log.e("AccountActivity", "切换账号注销失败");
                            finish();

                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex, String flag) {

                        }
                    }, params, "ChangeUserLogout");
                }

            }
        }
    };

    /**
     * 二级密码设置修改成功回调
     */
    AccountSetSuccessCallback successCallback = new AccountSetSuccessCallback() {

        @Override
        public void setOnSuccessCallback() {

            // Sends the same request as initData, so after a password or binding change the
            // badges, has_password and the row listener are rebuilt from fresh data.
            LoginUserModel userInfo = LoginUserModel.getInstance();
            if (userInfo != null && !TextUtils.isEmpty(userInfo.getToken())) {
                try {
                    HashMap<String, String> userInfoMps = new HashMap<>();
                    userInfoMps.put("token", userInfo.getToken());
                    HttpCom.POST(NetRequestURL.getUserInfo, mNetWorkCallback, userInfoMps, "getUserInfo");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /***************************************以下代码是头像选择、修改逻辑代码*********************************/
    //相册相机选取弹窗的点击事件
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            // The popup is dismissed first. On API 23 and above, permissionState comes from
            // checkPermission; below API 23, permissions are granted at install time, so it is set
            // to granted.
            menuWindow.dismiss();
            if (Build.VERSION.SDK_INT >= 23) {
                permissionState = checkPermission(AccountActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
            } else {
                permissionState = PackageManager.PERMISSION_GRANTED;
            }
            // The camera item, which also needs the camera permission, asks with request code 2 and
            // the album item with code 1. The requests are issued on getParent(), and the codes
            // match the cases in onRequestPermissionsResult.
            if (v.getId() ==  getId("paizhao")) {
                if (Build.VERSION.SDK_INT < 23) {
                    mLqrPhotoSelectUtils.takePhoto();
                } else {
                    if (permissionState != PackageManager.PERMISSION_GRANTED
                            || checkPermission(AccountActivity.this, new String[]{Manifest.permission.CAMERA}) != PackageManager.PERMISSION_GRANTED) {
                        getParent().requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                    } else {
                        mLqrPhotoSelectUtils.takePhoto();
                    }
                }
            } else if (v.getId() == getId("xiangce")) {
                if (Build.VERSION.SDK_INT < 23) {
                    mLqrPhotoSelectUtils.selectPhoto();
                } else {
                    if (permissionState != PackageManager.PERMISSION_GRANTED) {
                        getParent().requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    } else {
                        mLqrPhotoSelectUtils.selectPhoto();
                    }
                }
            }
        }

    };
    /**
     * Written by itemsOnClick just before it is read. It holds either
     * PackageManager.PERMISSION_GRANTED (0) or the -1 returned by checkPermission.
     */
    int permissionState;

    /**
     * 权限判断
     *
     * @param context
     * @param permission
     * @return 0：全部已授权，-1：有未授权的权限
     */
    public static int checkPermission(Context context, String[] permission) {
        // Stops at the first denied permission and returns -1. It returns 0 only when every entry
        // is granted, and an empty array returns 0. Because PERMISSION_GRANTED is 0, callers can
        // compare the result with that constant; for example, a denied WRITE_EXTERNAL_STORAGE
        // yields -1.
        PackageManager pm = context.getPackageManager();
        int flag = -1;
        String packageName = context.getPackageName();
        for (String aPermission : permission) {
            int per = pm.checkPermission(aPermission, packageName);
            if (PackageManager.PERMISSION_DENIED == per) {
                Log.w(TAG, "required permission not granted . permission = " + aPermission);
                return flag;
            }
        }
        flag = 0;
        return flag;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // Only grantResults[0] is checked. That is READ_EXTERNAL_STORAGE for code 1 and
                // CAMERA for code 2. An empty result array, as when the dialog is dismissed, leads
                // to the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mLqrPhotoSelectUtils.selectPhoto();
                } else {
                    ToastUtil.show(this,"没有权限无法打开相册");
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    mLqrPhotoSelectUtils.takePhoto();
                } else {
                    ToastUtil.show(this,"没有权限无法设置头像");
                }
                break;
            default:
                break;
        }
    }

    //图片处理为圆形
    public Bitmap toRoundBitmap(Bitmap bitmap) {
        // r is the shorter side. For a 300x200 source, r is 200, the output bitmap is 300x200, and
        // a 200x200 circle sits at the top-left with transparent pixels elsewhere. drawBitmap
        // stretches the whole source into the r x r square, so a non-square photo is squeezed
        // rather than cut.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int r = 0;
        //取最短边做边长
        if (width < height) {
            r = width;
        } else {
            r = height;
        }
        //构建一个bitmap
        Bitmap backgroundBm = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        //new一个Canvas，在backgroundBmp上画图
        Canvas canvas = new Canvas(backgroundBm);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        RectF rect = new RectF(0, 0, r, r);
        //画圆角
        canvas.drawRoundRect(rect, r / 2, r / 2, paint);
        //设置当两个图形相交时的模式，SRC_IN为取SRC图形相交的部分，多余的将被去掉
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        //canvas将bitmap画在backgroundBmp上
        canvas.drawBitmap(bitmap, null, rect, paint);
        return backgroundBm;
    }

    /**
     * Runs only with a non-empty token. The bitmap is written to a new file in the xt_head_icon
     * folder chosen by getDir, and that file is then uploaded. Any IOException skips the upload
     * and is only logged.
     */
    private void Savetolocal(Bitmap bitmap) {
        try {
            LoginUserModel loginUserModel = LoginUserModel.getInstance();
            if(loginUserModel!=null&&!TextUtils.isEmpty(loginUserModel.getToken())){

                //首先保存图片
                String savePath = getDir("xt_head_icon").getAbsolutePath();
                // A random UUID name means each avatar change writes a new file instead of
                // overwriting the previous one.
                File filenew = new File(savePath, UUID.randomUUID().toString() + ".jpg");
                filenew.createNewFile();
                FileOutputStream fos = new FileOutputStream(filenew);
                // PNG keeps the transparent corners from toRoundBitmap, and the quality value 100
                // has no effect for that lossless format.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);//压缩
                fos.flush();
                fos.close();
                android.util.Log.e("保存头像", "成功");

                Upload2Oss(filenew, bitmap);
            }

        } catch (IOException e) {
            e.printStackTrace();
            android.util.Log.e("保存头像", "失败");
        }
    }
    /******************************以下代码是阿里云OSS服务的调用***********************************************/
    private void Upload2Oss(final File filenew, final Bitmap bitmap) {
        // The upload has two steps: first fetch upload settings (STS key id, secret, token,
        // bucket, endpoint) from the server, then run the upload on a new thread. The settings are
        // stored in fields by this callback, and the thread reads them afterwards.
        final LoginUserModel loginUserModel = LoginUserModel.getInstance();
        if(loginUserModel!=null&&!TextUtils.isEmpty(loginUserModel.getToken())){

            HashMap<String, String> params=new HashMap<>();
            params.put("token", loginUserModel.getToken());
            HttpCom.POST(NetRequestURL.getOssUploadConfig, new NetWorkCallback() {
                @Override
                public void onSuccess(String result, String flag) {
                    if(flag.equals("getOssUploadConfig")){
                        try {
                            JSONObject object=new JSONObject(result.toString());
                            int code=object.optInt("code");
                            if(code==1){
                                JSONObject dataJsonObject=object.optJSONObject("data");
                                LogUtils.e(TAG,"上传配置信息："+dataJsonObject.optString("endpoint")+" "+dataJsonObject.optString("bucketName"));
                                accessKeySecret=dataJsonObject.optString("AccessKeySecret");
                                accessKeyId=dataJsonObject.optString("AccessKeyId");
                                expiration=dataJsonObject.optString("Expiration");
                                securityToken=dataJsonObject.optString("SecurityToken");
                                bucketName=dataJsonObject.optString("bucketName");
                                endpoint=dataJsonObject.optString("endpoint");
                                savePath=dataJsonObject.optString("savePath");
                                // Client construction and the asyncPutObject call run on a plain
                                // Thread started from the reply callback, not on the thread that
                                // delivered the reply.
                                Thread thread=new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //运行网络请求
                                        OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken) {
                                            @Override
                                            public OSSFederationToken getFederationToken() {
                                                return super.getFederationToken();
                                            }
                                        };

                                        // Connect and socket timeouts are 15000 ms each, with up
                                        // to 5 concurrent requests and 2 retries after a failure,
                                        // before onFailure below is reached.
                                        ClientConfiguration conf = new ClientConfiguration();
                                        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
                                        conf.setSocketTimeout(15 * 1000); // socket超时15秒
                                        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
                                        conf.setMaxErrorRetry(2); // 失败后最大重试次数2次
                                        OSSLog.enableLog();
                                        ossClient=new OSSClient(AccountActivity.this, endpoint, credentialProvider, conf);

                                        // The key is "image/" plus the current year, month and day
                                        // concatenated, then the local file name, for example
                                        // image/<yyyy><MM><dd>/<uuid>.jpg, so uploads are grouped
                                        // by day.
                                        String objectKey="image/"+Utils.getCurrentTime("yyyy")+Utils.getCurrentTime("MM")+Utils.getCurrentTime("dd")+"/"+filenew.getName();
                                        asyncUpLoad(endpoint,bucketName,objectKey,filenew.getPath());
                                    }
                                });
                                thread.start();

                            }else{
                                LogUtils.e(TAG,"获取OSS上传配置失败:"+object.optString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(String msg, String flag) {
                    if(flag.equals("getOssUploadConfig")){
                       LogUtils.e(TAG,"onFailure获取OSS上传配置失败:"+msg);
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException cex, java.lang.String flag) {

                }
            }, params, "getOssUploadConfig");

        }
    }
    OSSClient ossClient ;
    //oss服务配置参数
    String accessKeySecret ;
    String accessKeyId;
    String expiration;
    String securityToken;
    String bucketName;
    String endpoint;
    String savePath;
    /**
     * Parameters shadow the fields of the same names. It returns silently on an empty key or path,
     * or when ossClient has not been built yet; in that case no portrait is posted.
     */
    public  void asyncUpLoad(final String endpoint,final String bucketName,final String objectKey,String uploadFilePath){
        if(TextUtils.isEmpty(objectKey)||TextUtils.isEmpty(uploadFilePath)){
            return;
        }
        if(ossClient!=null){
            PutObjectRequest put = new PutObjectRequest(bucketName, objectKey, uploadFilePath);
            // 异步上传时可以设置进度回调
            put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    LogUtils.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
                }
            });

            ossClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    String endpointReplace=endpoint.substring(7,endpoint.length());
                    // The URL is stored in the path field and posted to uploadPortrait with the
                    // token. The server's answer is only logged, and the singleton's portrait is
                    // not updated here; the next getUserInfo refresh brings it in.
                    path="http://"+bucketName+"."+endpointReplace+"/"+objectKey;

                    LogUtils.e(TAG,"UploadSuccess："+path);
                    final LoginUserModel loginUserModel = LoginUserModel.getInstance();
                    if(loginUserModel!=null&&!TextUtils.isEmpty(loginUserModel.getToken())){
                        final HashMap<String, String> params=new HashMap<>();
                        params.put("token", loginUserModel.getToken());
                        params.put("portrait", path);
                        HttpCom.POST(NetRequestURL.uploadPortrait, new NetWorkCallback() {
                            @Override
                            public void onSuccess(String result, String flag) {

                                if(flag.equals("uploadPortrait")){
                                    JSONObject jsonObject;
                                    try {
                                        jsonObject = new JSONObject(result);
                                        int code = jsonObject.optInt("code");
                                        String msg = jsonObject.optString("msg");
                                       JSONObject object= jsonObject.optJSONObject("data");
                                       if(code==1){
                                           LogUtils.e(TAG,"头像回传服务器成功");
                                       }else{
                                           LogUtils.e(TAG,"头像回传服务器失败："+msg);
                                       }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }

                            @Override
                            public void onFailure(String msg, String flag) {
                                if(flag.equals("uploadPortrait")){
                                    LogUtils.e(TAG,"头像回传服务失败："+msg);
                                }
                            }

                            @Override
                            public void onCancelled(Callback.CancelledException cex, java.lang.String flag) {

                            }
                        }, params, "uploadPortrait");
                    }
                }

                // After the client's retries are used up, a local error prints its stack trace and
                // a service error logs its code, request id, host id and raw message. The user
                // sees no message, and the avatar shown stays the new local one.
                @Override
                public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    // 请求异常
                    if (clientExcepion != null) {
                        // 本地异常如网络异常等
                        clientExcepion.printStackTrace();
                    }
                    if (serviceException != null) {
                        // 服务异常
                        Log.e("ErrorCode", serviceException.getErrorCode());
                        Log.e("RequestId", serviceException.getRequestId());
                        Log.e("HostId", serviceException.getHostId());
                        Log.e("RawMessage", serviceException.getRawMessage());
                    }
                }
            });
        }
    }


    /**
     * Written only on a successful upload, so it holds the last uploaded URL or stays empty.
     */
    String path="";//图片上传阿里云返回地址

    /**
     * Forwards a result to onActivityResult and then to the photo selector. This needs
     * mLqrPhotoSelectUtils, which exists only after an avatar tap.
     */
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
        mLqrPhotoSelectUtils.attachToActivityForResult(requestCode, resultCode, data);
    }


    /**
     * 获取缓存目录，有sd卡时放在sd卡下，否则放在应用缓存目录下
     *
     * @param dir
     * @return
     */
    public static File getDir(String dir) {
        // This is a static one-argument overload, separate from Activity.getDir(String, int). It
        // builds the path from the external storage root when storage is mounted, otherwise from
        // the xUtils application cache directory, and tries mkdirs when the path is missing or is
        // not a directory. The File is returned whatever mkdirs reports.
        StringBuilder builder;
        File cache;
        if (isSDAvailable()) {
            builder = new StringBuilder();
            builder.append(Environment.getExternalStorageDirectory().getAbsolutePath());
            builder.append(File.separator);
            builder.append(dir);
        } else {
            builder = new StringBuilder();
            builder.append(x.app().getCacheDir().getAbsolutePath());
            builder.append(File.separator);
            builder.append(dir);
        }
        cache = new File(builder.toString());
        if (!cache.exists() || !cache.isDirectory()) {
            cache.mkdirs();
        }

        return cache;
    }

    /**
     * 判断 sd卡是否存在
     *
     * @return true : sd卡存在 false : sd卡不存在
     */
    public static boolean isSDAvailable() {
        // Only MEDIA_MOUNTED counts. A read-only mount, MEDIA_MOUNTED_READ_ONLY, returns false, so
        // getDir falls back to the cache directory.
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }

        return false;
    }

    /**************************以下是activity生命周期函数****************************************/
    @Override
    protected void onNewIntent(Intent intent) {
        // These lifecycle overrides only delegate to the superclass and log.
        super.onNewIntent(intent);
        LogUtils.e(TAG,"onNewIntent");
    }

    @Override
    protected LocalActivityManager getEmbeddedPages() {
        return localActivityManager;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.e(TAG,"onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.e(TAG,"onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.e(TAG,"onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.e(TAG,"onDestroy");
    }

    /**
     * Setting the container clickable makes it take touches its children do not handle, so taps do
     * not reach the account page beneath it. hideFrameLayout reverses both settings, and INVISIBLE
     * keeps the container's layout space.
     */
    public void showFrameLayout(){
        if(frameLayout_account_group!=null){
            frameLayout_account_group.setVisibility(View.VISIBLE);
            frameLayout_account_group.setClickable(true);
        }
    }
    public void hideFrameLayout(){
        if(frameLayout_account_group!=null){
            frameLayout_account_group.setVisibility(View.INVISIBLE);
            frameLayout_account_group.setClickable(false);
        }
    }



}
