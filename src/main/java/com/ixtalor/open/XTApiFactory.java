/*
 * Exposes the SDK's entry points to a game through one shared, lazily created instance. init
 * records the context, sets up crash capture, the xUtils library and SdkDomain, then reports the
 * result straight back to the caller. Logout, notice, real-name check and role upload each send
 * HttpCom.POST with a token read from LoginUserModel or LoginSubUserModel, and match the reply by
 * the tag passed as the last argument. The callbacks passed in are kept in fields so other screens
 * can fetch them through the getters. The lifecycle hooks use those login models to start or stop
 * a floating window, whose state is tracked by floatingIsShow, and the static helpers at the end
 * forward device queries to DeviceManagerUtil.
 */
package com.ixtalor.open;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.ixtalor.paysdk.activity.AuthenticationActivity;
import com.ixtalor.paysdk.activity.TransparencyActivity;
import com.ixtalor.paysdk.bean.SdkDomain;
import com.ixtalor.paysdk.bean.model.AntiAddictionModel;
import com.ixtalor.paysdk.bean.model.LoginSubUserModel;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.bean.model.OffLineModel;
import com.ixtalor.paysdk.bean.pay.XTPayModel;
import com.ixtalor.paysdk.dialog.AuthenticationConfirmDialog;
import com.ixtalor.paysdk.dialog.ConfirmDialog;
import com.ixtalor.paysdk.dialog.NoticeDialog;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.miui.XmDgModel;
import com.ixtalor.paysdk.server.XTHFloatService;
import com.ixtalor.paysdk.utils.ConfigUtils;
import com.ixtalor.paysdk.utils.CrashHandler;
import com.ixtalor.paysdk.utils.DeviceManagerUtil;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

/**
 * 管理外部主动调用的接口
 */
public class XTApiFactory {
    private static final String TAG = "XTApiFactory";
    /**
     * Shared instance: it is created on the first getInstance call and is never reset in this
     * class.
     */
    private static XTApiFactory instance;
    /**
     * Set by init and replaced by startLogin, so it holds whichever context came last; onDestroy
     * and the real-name confirm button rely on it, so one of those two methods must run first.
     */
    private Context mContext;
    private XTSDKInitObsv sdkInitObsv;
    /**
     * Login callback; a null argument to startLogin leaves the previous one in place, and
     * getLoginCallback hands it to other classes.
     */
    protected XTUserObsv mUserObsv;
    /**
     * Callback from the latest loginout or exitDialog call; a null argument to either one clears
     * it.
     */
    private XTExitObsv exitObsv;
    /**
     * Personal-centre callback, set only through initExitFromPersonInfoParams, which ignores null.
     */
    private XTExitObsv exitObsvPerson;
    /**
     * Kept in a field so the dialog's own button listeners can dismiss it; each new notice
     * replaces the reference.
     */
    private NoticeDialog noticeDialog;
    private ConfirmDialog confirmDialog;
    private AnnounceTimeCallBack announceTimeCallBack;
    /**
     * Built in onDestroy only to remove the saved user name and password.
     */
    private ConfigUtils mConfig;

    /**
     * Channel and game parameters written by setParams; the constructor creates it, so it is not
     * null once an instance exists.
     */
    private Map<String, String> map = null;
    /**
     * Floating-window helper, built by startFloating with the first context it receives and reused
     * after that.
     */
    private XmDgModel model;
    /**
     * When true, onStart and onRestart stop the floating window instead of starting it; onResume
     * does not read it.
     */
    private boolean showMenuActivity = false;
    private boolean isFirst = true;
    /**
     * Makes startFloating and stopFloating act once per show or hide: a repeated start does not
     * ask for permission again, and a repeated stop does not call stopService again.
     */
    private boolean floatingIsShow = false;

    /**
     * Filled from the last successful getGameNotice reply and overwritten on each one.
     */
    private String href, title, content;
    /**
     * Real-name dialog; onResume dismisses it once the main user has both a token and an ID card
     * number.
     */
    AuthenticationConfirmDialog authenticationConfirmDialog;

    /**
     * Read by onStart and onRestart to choose between starting and stopping the floating window.
     */
    public boolean isShowMenuActivity() {
        return showMenuActivity;
    }

    public void setShowMenuActivity(boolean showMenuActivity) {
        this.showMenuActivity = showMenuActivity;
    }

    /**
     * Private, so the only way to get an object is getInstance.
     */
    private XTApiFactory() {
        map = new HashMap<String, String>();
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * 调用初始化设置参数
     *
     * @param promote_id    渠道id
     * @param promote_account  渠道账号
     * @param game_id       游戏id
     * @param game_name     游戏名称
     * @param access_key    授权码
     * @param IPAddress     IP
     */
    public void setParams(String promote_id, String promote_account, String game_id, String game_name, String access_key, String IPAddress) {
        // Each call overwrites the same six keys, so the last call wins; HashMap stores null
        // values as given.
        map.put("promote_id", promote_id);
        map.put("promote_account", promote_account);
        map.put("game_id", game_id);
        map.put("game_name", game_name);
        map.put("access_key", access_key);
        map.put("ip_address", IPAddress);
        // 授权码不写入日志，只记录已设置的参数名
        LogUtils.e(TAG, "调用初始化设置参数:  " + map.keySet().toString());
    }

    /**
     * 获取对象
     *
     * @return
     */
    public static XTApiFactory getInstance() {
        // The first call creates the object and later calls return it, so all fields are shared by
        // every caller.
        if (instance == null) {
            instance = new XTApiFactory();
        }
        return instance;
    }

    public Map<String, String> getMap() {
        // Returns the live map rather than a copy, so a caller's changes alter the stored
        // parameters.
        return map == null ? new HashMap<String, String>() : map;
    }

    /**
     * 初始化
     *
     * @param con        app上下文
     * @param initObsv   初始化回调接口
     */
    public void init(Context con, final XTSDKInitObsv initObsv) {
        // Same as the three-argument form with debug logging turned off.
        init(con, initObsv, false);
    }

    /**
     * 初始化
     *
     * @param con        app上下文
     * @param initObsv   初始化回调接口
     * @param isDebug   true打印日志
     */
    public void init(Context con, final XTSDKInitObsv initObsv, boolean isDebug) {
        mContext = con;
        //初始化异常捕获
        CrashHandler.getInstance().init(mContext);
        //x插件初始化
        x.Ext.init((Application) (con.getApplicationContext()));

        // LogUtils.DEBUG is static, so this switches logging for the whole SDK.
        LogUtils.DEBUG = isDebug;
        this.sdkInitObsv = initObsv;
        SdkDomain.getInstance().init(mContext);

        // The result is built and delivered before init returns, and it always carries
        // GPInitErrorCodeNone (1); initObsv must not be null.
        XTSDKInitResult rst = new XTSDKInitResult();
        rst.mInitErrCode = XTSDKInitResult.GPInitErrorCodeNone;
        initObsv.onInitFinish(rst);
        Log.e(TAG, "调用工厂类初始化方法！");
    }

    /**
     * 个人中心回调注册,用于注册注销后的回调显示等。
     *
     * @param exitObsv final XTExitObsv
     */
    public void initExitFromPersonInfoParams(final XTExitObsv exitObsv) {
        // A null argument is ignored, so an earlier registration stays.
        if (exitObsv != null) {
            exitObsvPerson = exitObsv;
        }
    }

    public XTExitObsv getExitFromPersonInfo() {
        return exitObsvPerson;
    }

    /**
     * 跳转登录界面(TransparencyActivity),这里是个透明View
     * @param con        app上下文
     * @param userObsv   用户登录信息回调接口
     */
    public void startLogin(Context con, XTUserObsv userObsv) {
        // With a null context it returns before storing the callback.
        if(con == null) {
            LogUtils.e(TAG, "fun#startlogin context is null");
            return;
        }

        if(userObsv != null) {
            mUserObsv = userObsv;
        }
        // Replaces the context saved by init; TransparencyActivity is started from this one.
        mContext = con;
        Intent intent = new Intent(mContext, TransparencyActivity.class);
        mContext.startActivity(intent);
    }

    public XTUserObsv getLoginCallback() {
        return mUserObsv;
    }

    public void initNotice(final Context context) {
        // The context must be an Activity, because the notice dialog needs its FragmentManager.
        final Activity activity = (Activity) context;
        Map<String, String> map = new HashMap<String, String>();
        LoginUserModel modelUser = LoginUserModel.getInstance();
        // Without a token the request still goes out, just with no token parameter.
        if (modelUser == null || TextUtils.isEmpty(modelUser.getToken())) {

        } else {
            map.put("token", modelUser.getToken());
        }
        HttpCom.POST(NetRequestURL.getGameNotice, new NetWorkCallback() {
            @Override
            public void onSuccess(String result, String requestCode) {
                // The tag matched here is the same string passed as the last POST argument below.
                if (requestCode.equals("getGameNotice")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        String msg = jsonObject.optString("msg");
                        // Only code 1 counts as success; any other code just logs msg.
                        if (code == 1) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            href = data.optString("href");
                            title = data.optString("title");
                            content = data.optString("content");
                            // The notice is shown only when href is non-empty; a title or content
                            // alone shows nothing.
                            if (!TextUtils.isEmpty(href)) {
                                // Both buttons only dismiss the dialog.
                                noticeDialog = new NoticeDialog.Builder()
                                        .setTtile(title)
                                        .setContent(content)
                                        .setHerf(href)
                                        .setOnCancleListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if (noticeDialog != null) {
                                                    noticeDialog.dismiss();
                                                }
                                            }
                                        }).setOnConfirmListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if (noticeDialog != null) {
                                                    noticeDialog.dismiss();
                                                }
                                            }
                                        }).show(context, activity.getFragmentManager());
                            } else {
                                LogUtils.e(TAG, "当前游戏暂无公告！");
                            }
                        } else {
                            LogUtils.e(TAG, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Network failure and cancellation are ignored, so no notice appears and nothing is
            // reported.
            @Override
            public void onFailure(String message, String requestCode) {

            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex, String requestCode) {

            }
        }, map, "getGameNotice");
    }



    public XTExitObsv getLogoutCallback() {
        return exitObsv;
    }

    /**
     *  注销
     *
     * @param context 上下文
     * @param exitObsv 注销回调接口
     */
    public void loginout(final Context context, final XTExitObsv exitObsv) {
        // A null context returns before the stored callback changes.
        if(context == null) {
            LogUtils.e(TAG, "fun#loginout context is null");
            return;
        }

        if (exitObsv != null) {
            this.exitObsv = exitObsv;
        } else {
            this.exitObsv = null;
            LogUtils.w(TAG, "fun#loginout IGPExitObsv is null");
        }
        LoginUserModel model = LoginUserModel.getInstance();
        // When not logged in it shows a toast and sends no request, and the callback is never
        // called.
        if (model == null || TextUtils.isEmpty(model.getToken())) {
            ToastUtil.show(context, "用户未登录");
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("token", model.getToken());
            //注销请求
            HttpCom.POST(NetRequestURL.logout, new NetWorkCallback() {
                @Override
                public void onSuccess(String result, String requestCode){
                    // The reply body is not parsed: reaching onSuccess counts as logged off. The
                    // floating window is stopped and the cached main and sub-user logins are
                    // cleared before -5 (GPSDKResultCodeOfLogOffSucc) is reported.
                    stopFloating(context);
                    //清空用户登录信息缓存
                    LoginUserModel.getInstance().clearUserLoginInfo(mContext);
                    //清空子用户登录信息缓存
                    LoginSubUserModel.getInstance().clearSubUserLoginInfo(mContext);
                    ToastUtil.show(context, "注销成功");
                    XTExitResult rst = new XTExitResult();
                    rst.mResultCode = XTExitResult.GPSDKResultCodeOfLogOffSucc;
                    if (exitObsv != null) {
                        exitObsv.onExitFinish(rst);
                    }
                }

                @Override
                public void onFailure(String message, String requestCode) {
                    XTExitResult rst = new XTExitResult();
                    // A failed request reports -6 (GPSDKResultCodeOfLogOffFail) and leaves the
                    // cached login in place.
                    rst.mResultCode = XTExitResult.GPSDKResultCodeOfLogOffFail;
                    if (exitObsv != null) {
                        exitObsv.onExitFinish(rst);
                    }
                }

                // Cancellation reports nothing.
                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException cex, String requestCode) {

                }
            }, map, "Logout");
        }
    }

    /**
     * 退出游戏
     *
     * @param context
     * @param exitObsv
     */
    public void exitDialog(final Context context, final XTExitObsv exitObsv){
        //初始化回调
        if (exitObsv != null) {
            // Stored so getLogoutCallback can return it; the button listeners call the parameter
            // directly.
            this.exitObsv = exitObsv;
            LogUtils.w(TAG, "fun#exitDialog IGPExitObsv is not null");
        } else {
            this.exitObsv = null;
            LogUtils.w(TAG, "fun#exitDialog IGPExitObsv is null");
        }
        if (context !=null) {
            LogUtils.e(TAG, "fun#exitDialog context is not null");
            // The context must be an Activity for the dialog's FragmentManager.
            Activity activity = (Activity) context;
            confirmDialog = new ConfirmDialog.Builder()
                    .setTtile("退出游戏")
                    .setContent("是否退出游戏")
                    .setOnCancleListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (confirmDialog != null) {
                                confirmDialog.dismiss();
                            }
                            XTExitResult rst = new XTExitResult();
                            // Cancel reports -3 (GPSDKExitResultCodeCloseWindow).
                            rst.mResultCode = XTExitResult.GPSDKExitResultCodeCloseWindow;
                            if (exitObsv != null) {
                                exitObsv.onExitFinish(rst);
                            }
                        }
                    }).setOnConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (confirmDialog != null) {
                                confirmDialog.dismiss();
                            }
                            XTExitResult rst = new XTExitResult();
                            // Confirm reports -2 (GPSDKExitResultCodeExitGame); nothing here ends
                            // the app, so the game must act on that code.
                            rst.mResultCode = XTExitResult.GPSDKExitResultCodeExitGame;
                            if (exitObsv != null) {
                                exitObsv.onExitFinish(rst);
                            }
                        }
                    }).show(context, activity.getFragmentManager());
        } else {
            // With no context no dialog is shown, and the callback is never called.
            LogUtils.e(TAG, "fun#exitDialog context is null");
        }
    }


    /**
     * 启动支付
     * @param context 上下文
     * @param order 支付参数
     * @param callback 支付回调接口
     */
    public void startPay(Context context, OrderInfo order, PayCallback callback) {
        // Payment is handed to the XTPayModel instance along with the caller's callback.
        XTPayModel model = XTPayModel.Instance();
        model.pay(context, order, callback);
    }

    /**
     * 补单查询
     *
     * @param callBack
     */
    public void patchOrder(PayCallback callBack) {
        // Order patching is handed to the same XTPayModel instance.
        XTPayModel patchModel = XTPayModel.Instance();
        patchModel.patchOrder(callBack);
    }

    /**
     * Stored only so getAnnounceTimeCallBack can return it.
     */
    public void initAnnounceTimeCallBack(final AnnounceTimeCallBack callBack) {
        this.announceTimeCallBack = callBack;
    }

    public AnnounceTimeCallBack getAnnounceTimeCallBack() {
        return announceTimeCallBack;
    }

    /**
     * 上传用户数据
     *
     * @param userRoleInfo 用户信息.
     * @param context
     */
    public void setUserPlayInfo(final UpdateRoleInfo userRoleInfo, final Context context) {
        // userRoleInfo must not be null, since toString is called on it here.
        Log.e("登陆成功上传的 userRoleInfo:", userRoleInfo.toString());
        Map<String, String> params = new HashMap<String, String>();
        LoginUserModel userModel = LoginUserModel.getInstance();
        LoginSubUserModel subUserModel = LoginSubUserModel.getInstance();
        // Parameters are filled only when both the main and the sub-user tokens are non-empty;
        // otherwise the POST below still goes out with an empty map.
        if (userModel != null && subUserModel != null) {
            if(!TextUtils.isEmpty(userModel.getToken()) && !TextUtils.isEmpty(subUserModel.getToken())) {
                LogUtils.e(TAG, userRoleInfo.toString());
                params.put("token", userModel.getToken()); // 主账号token
                params.put("uid", subUserModel.getUid()); // 子账号id
                // Each null role field becomes an empty string, so every key is always present in
                // the request.
                params.put("serverid", userRoleInfo.getServerid() == null ? "" : userRoleInfo.getServerid()); //服务器id
                params.put("servername", userRoleInfo.getServername() == null ? "" : userRoleInfo.getServername()); //服务器名称
                params.put("roleid", userRoleInfo.getRoleid() == null ? "" : userRoleInfo.getRoleid()); //角色id
                params.put("rolename", userRoleInfo.getRolename() == null ? "" : userRoleInfo.getRolename()); //角色名称
                params.put("rolelevel", userRoleInfo.getRolelevel() == null ? "" : userRoleInfo.getRolelevel()); //角色等级
                params.put("roleviplevel", userRoleInfo.getRoleviplevel() == null ? "" : userRoleInfo.getRoleviplevel()); //角色VIP等级
                params.put("rolegold", userRoleInfo.getRolegold() == null ? "" : userRoleInfo.getRolegold()); //角色游戏金币数
                params.put("rolediamond", userRoleInfo.getRolediamond() == null ? "" : userRoleInfo.getRolediamond()); //角色钻石数
                params.put("roleprofession", userRoleInfo.getRoleprofession() == null ? "" : userRoleInfo.getRoleprofession()); //角色职位
                params.put("reincarnationlevel", userRoleInfo.getReincarnationlevel() == null ? "" : userRoleInfo.getReincarnationlevel()); //角色转生等级
                params.put("combat", userRoleInfo.getCombat() == null ? "" : userRoleInfo.getCombat()); //角色战力
                params.put("extend", userRoleInfo.getExtend() == null ? "" : userRoleInfo.getExtend()); //扩展字段
            }
        }
        HttpCom.POST(NetRequestURL.setUserPlayInfo, new NetWorkCallback() {
            @Override
            public void onSuccess(String result, String requestCode) {
                if (requestCode.equals("setUserPlayInfo")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        String msg = jsonObject.optString("msg");
                        // Both branches log the same text, so the reply code changes nothing but
                        // the message.
                        if (code == 1) {
                            LogUtils.e(TAG, "区服角色信息回传：" + msg);
                        } else {
                            LogUtils.e(TAG, "区服角色信息回传：" + msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Failure and cancellation are ignored.
            @Override
            public void onFailure(String message, String requestCode) {

            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex, String requestCode) {

            }
        }, params, "setUserPlayInfo");
    }

    /************以下代码为开启小窗代码**************/
    /**
     * 1、只在启动activity OnStart方法中调用该方法,请调用
     *
     * @param context 上下文
     */
    public void onStart(final Context context) {
        // Does nothing without a sub-user token; otherwise it starts or stops the floating window
        // by showMenuActivity.
        LogUtils.i(TAG, "onStart " + getInstance().isShowMenuActivity()+"");
        LoginSubUserModel userModel = LoginSubUserModel.getInstance();
        if (userModel == null || TextUtils.isEmpty(userModel.getToken())) {
        } else {
            if (!getInstance().isShowMenuActivity()) {
                getInstance().startFloating(context);
            } else {
                getInstance().stopFloating(context);
            }
        }
    }

    /**
     * 2、只在所有activity OnRestart方法中调用该方法,请调用
     *
     * @param context 上下文
     */
    public void onRestart(Context context) {
        // Same rule as onStart.
        LogUtils.i(TAG, "onRestart" + getInstance().isShowMenuActivity());
        LoginSubUserModel userModel = LoginSubUserModel.getInstance();
        if (userModel == null || TextUtils.isEmpty(userModel.getToken())) {
        }else {
            if (!getInstance().isShowMenuActivity()) {
                getInstance().startFloating(context);
            } else {
                getInstance().stopFloating(context);
            }
        }
    }

    /**
     * 3、只在所有activity OnResume方法中调用该方法,请调用
     *
     * @param context 应用程序上下文
     */
    public void onResume(Context context) {
        LogUtils.i(TAG, "onResume" + getInstance().isShowMenuActivity());
        LoginUserModel userModel = LoginUserModel.getInstance();
        // Once the main user has a token and an ID card number, for example after returning from
        // AuthenticationActivity, the real-name dialog is dismissed.
        if (userModel != null && !TextUtils.isEmpty(userModel.getToken()) && !TextUtils.isEmpty(userModel.getIdcard())
                && authenticationConfirmDialog != null) {
            authenticationConfirmDialog.dismiss();
        }
        LoginSubUserModel subUserModel = LoginSubUserModel.getInstance();
        // Only the sub-user token decides here: without it the window is stopped, and with it the
        // window is started whatever showMenuActivity holds.
        if (subUserModel == null || TextUtils.isEmpty(subUserModel.getToken())) {
            getInstance().stopFloating(context);
        } else {
            getInstance().startFloating(context);
        }
        //请求防沉迷接口
        getInstance().requestAntiAddiction();
    }

    /**
     * The real-name check runs only when the main user has a token.
     */
    public void initAuthentication(Context context) {
        LoginUserModel model = LoginUserModel.getInstance();
        if (model == null || TextUtils.isEmpty(model.getToken())) {

        } else {
            checkAuthentication(model.getToken(), context);
        }
    }

    /**
     * Asks the server for the real-name status and shows the dialog only when verification is on
     * and no ID card number is on record.
     */
    private void checkAuthentication(final String token, final Context context){
        Map<String, String> params = new HashMap<String, String>();
        params.put("token",token);
        HttpCom.POST(NetRequestURL.getAuthenticationStatus, new NetWorkCallback() {
            @Override
            public void onSuccess(String result, String requestCode) {
                if (requestCode.equals("getAuthenticationStatus")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        if(code == 1){
                            JSONObject datas = jsonObject.optJSONObject("data");
                            int idcard_status = datas.optInt("idcard_status");
                            String idcard = datas.optString("idcard");
                            boolean isNull = TextUtils.isEmpty(idcard);
                            // For example, status 1 with an empty idcard shows the dialog, while
                            // status 1 with a number on record, or any status other than 0 and 1,
                            // does nothing.
                            if(idcard_status == 0){
                                //0：关闭
                                LogUtils.e(TAG,"Authentication is off");
                            }else if(idcard_status == 1 && isNull){
                                //1：开启，且身份证号为空
                                LogUtils.e(TAG,"Authentication is on");
                                showAuthenticationDialog(context);
                            }
                        }else{
                            LogUtils.e(TAG,"getAuthenticationStatus is fail");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtils.e(TAG,"getAuthenticationStatus is Exception");
                    }
                }
            }

            @Override
            public void onFailure(String message, String requestCode) {
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex, String requestCode) {
            }
        }, params, "getAuthenticationStatus");
    }

    private void showAuthenticationDialog(Context context) {
        LogUtils.e(TAG,"showAuthenticationDialog");
        // The context must be an Activity; the dialog is kept in a field so onResume can dismiss
        // it.
        final Activity activity = (Activity) context;
        authenticationConfirmDialog = new AuthenticationConfirmDialog.Builder()
                .setTtile("实名认证")
                .setContent("检测到您未进行实名认证，根据国家针对未成年人保护相关规定，请您进行实名认证后进行游戏！")
                .setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Starts from mContext, not the dialog's context, and does not dismiss the
                        // dialog; it stays open until onResume finds an ID card number.
                        mContext.startActivity(new Intent(mContext, AuthenticationActivity.class));
                    }
                }).show(context, activity.getFragmentManager());
    }

    /**
     * 1、只在所有activity OnPause方法中调用该方法,请调用
     *
     * @param context
     */
    public void onPause(Context context) {
        LogUtils.i(TAG, "onPause" + getInstance().isShowMenuActivity());
        // Always stops the floating window, whatever the login state.
        getInstance().stopFloating(context);
    }


    /**
     * 1、只在启动activity OnStop方法中调用该方法,请调用
     *
     * @param context 上下文
     */
    public void onStop(Context context) {
        LogUtils.i(TAG, "onStop" + getInstance().isShowMenuActivity());
        // Stops the window first, then sends the offline request only when both the main and the
        // sub-user tokens exist.
        getInstance().stopFloating(context);
        LoginUserModel modelUser = LoginUserModel.getInstance();
        LoginSubUserModel subModelUser = LoginSubUserModel.getInstance();
        if (modelUser != null && subModelUser != null && !TextUtils.isEmpty(modelUser.getToken())
                && !TextUtils.isEmpty(subModelUser.getToken())) {
            getInstance().offline();
        }
    }

    /**
     * 2、只在启动activity OnDestroy方法中调用该方法,请调用
     *
     * @param context 上下文
     */
    public void onDestroy(Context context) {
        LogUtils.i(TAG, "onDestroy" + getInstance().isShowMenuActivity());
        // Clears the cached logins and the saved user name and password through mContext, so init
        // or startLogin must have run earlier.
        getInstance().stopFloating(context);
        //清空用户登录信息缓存
        LoginUserModel.getInstance().clearUserLoginInfo(mContext);
        //清空子用户登录信息缓存
        LoginSubUserModel.getInstance().clearSubUserLoginInfo(mContext);
        mConfig = new ConfigUtils(mContext);
        mConfig.remove("user_name");
        mConfig.remove("password");

    }

    /**
     * 防沉迷信息
     */
    public void requestAntiAddiction() {
        AntiAddictionModel model = AntiAddictionModel.getInstance();
        // Delegates to the AntiAddictionModel instance; onResume calls it on each resume.
        model.requestAntiAddictionInfo();
    }

    /**
     * 下线请求
     */
    public void offline() {
        OffLineModel model = OffLineModel.getInstance();
        // Delegates to the OffLineModel instance; onStop calls it only for a logged-in user.
        model.requestOffLine();
    }

    public void startFloating(Context context) {
        // For example, onStart followed by onResume calls permission only once, because the second
        // call sees the flag already set.
        if (!floatingIsShow) {
            LogUtils.e(TAG, "fun#startFloating");
            if (model == null) {
                // Built with the first context only; later contexts are just passed to permission.
                model = new XmDgModel(context);
            }
            model.permission(context);
            // The flag is set once permission returns, whatever that call did.
            floatingIsShow = true;
        }
    }

    public void stopFloating(Context context) {
        if (floatingIsShow) {
            // The flag is cleared before stopService, so only the first of several stop calls
            // reaches the service.
            floatingIsShow = false;
            LogUtils.e(TAG, "fun#stopFloating");
            Intent serviceStart = new Intent(context, XTHFloatService.class);
            context.stopService(serviceStart);
        }
    }
//***************************** 以上为小窗代码**************************************************


    //*******************************工具类方法***********************************
    /**
     * Android版本
     *
     * @return 获取系统版本
     */
    public static final String getRelease() {
        // The static helpers from here on need no instance and no init; each returns what
        // DeviceManagerUtil returns.
        return DeviceManagerUtil.getRelease();
    }

    /**
     * SDK 版本
     *
     * @return 获取SDK
     */
    public static final int getSDK() {
        return DeviceManagerUtil.getSDK();
    }

    /**
     * Brand
     *
     * @return 设备信息 品牌
     */
    public static final String getBrand() {
        return DeviceManagerUtil.getBrand();
    }

    /**
     * Model
     *
     * @return 设备信息 型号
     */
    public static final String getModel() {
        return DeviceManagerUtil.getModel();
    }

    /**
     * 获取序列号
     *
     * @return 序列号
     */
    public static final String getSerial() {
        return DeviceManagerUtil.getSerial();
    }

    /**
     * 设备信息 制造商
     *
     * @return 设备信息 制造商
     */
    public static final String getFacturer() {
        return DeviceManagerUtil.getFacturer();
    }

    /**
     * 设备信息 Product
     *
     * @return 设备信息 Product
     */
    public static final String getProduct() {
        return DeviceManagerUtil.getProduct();
    }

    /**
     * 设备信息 Board
     *
     * @return 设备信息 Board
     */
    public static final String getBoard() {
        return DeviceManagerUtil.getBoard();
    }

    /**
     * 设备信息 Device
     *
     * @return 设备信息 Device
     */
    public static final String getDevice() {
        return DeviceManagerUtil.getDevice();
    }

    /**
     * 判断是否模拟器 v1
     *
     * @return true 是模拟器 ；false 不是模拟器
     */
    public static boolean isEmulator() {
        // The first emulator check takes no argument.
        return DeviceManagerUtil.isEmulator();
    }

    /**
     * 判断是否模拟器 v2
     *
     * @return true 是模拟器 ；false 不是模拟器
     */
    public static boolean isEmulator2(Context context) {
        // The second emulator check needs a Context.
        return DeviceManagerUtil.isEmulator2(context);
    }

    /**
     * @return DeviceId 设备唯一码
     */
    public static final String getIMEI(Context context) {
        return DeviceManagerUtil.getIMEI(context);
    }

    /**
     * GetMacAddress 设备Mac地址
     *
     * @return Mac地址
     */
    public static final String getMAC(Context context) {
        return DeviceManagerUtil.getMAC(context);
    }

    /**
     * @return IDFA 获取手机IDFA Identifier for Advertising
     */
    public static final String getIDFA(Context context) {
        return DeviceManagerUtil.getIDFA(context);
    }

    public static final String getVersionName(Context context) {
        return DeviceManagerUtil.getVersionName(context);
    }

    public static final int getVersionCode(Context context) {
        return DeviceManagerUtil.getVersionCode(context);
    }

    /**
     * 获取分辨率
     *
     * @return 分辨率
     */
    public static final String getResolution(Activity context) {
        // This helper alone takes an Activity rather than a Context.
        return DeviceManagerUtil.getResolution(context);
    }

}
