/*
 * Exposes a bridge object whose @JavascriptInterface methods let script in the given WebView read
 * account, game-option and device data, flip stored settings, and start SDK actions such as
 * payment, logout, account switching and opening links. These calls arrive on the WebView's
 * JavaScript thread, not the main thread. Work that touches the SDK UI or the window is therefore
 * handed to the main thread, either through activity.runOnUiThread or through the main-looper
 * handler that serves the capture and URL messages. The fragment, activity and webView given to
 * the constructor are shared by every method. After a phone is bound, a token request fetches the
 * account from the server and saves it again.
 */
package com.ixtalor.sdk.ui.webmenu.js;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ixtalor.sdk.BuildConfig;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.DeviceHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.PreferencesHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.sdk.open.data.Option;
import com.ixtalor.sdk.ui.auth.AuthType;
import com.ixtalor.sdk.ui.auth.TokenExceedAlertDialog;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.Constant;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.db.OptionManager;
import com.ixtalor.sdk.ui.data.model.Account;
import com.ixtalor.sdk.ui.data.model.SecondaryAccountLoginResult;
import com.ixtalor.sdk.ui.webmenu.utils.NetworkUtils;
import com.ixtalor.sdk.ui.webmenu.utils.PayTools;
import com.ixtalor.sdk.ui.webmenu.utils.PictureTools;
import com.ixtalor.sdk.ui.webmenu.utils.SecondaryAccountLoginTools;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuJavascript {
    private Fragment fragment;
    private Activity activity;
    private WebView webView;
    /**
     * Message codes for the handler below: No_Capture adds FLAG_SECURE to the activity window,
     * Can_Capture clears it, and OPEN_URL carries the URL string in msg.obj.
     */
    private static final int No_Capture = 1;
    private static final int Can_Capture = 2;
    private static final int OPEN_URL = 3;
    public static final String PAY_SUCCESS = "pay_success";
    public static final String UPDATE_IMAGE_SUCCESS = "update_image_success";

    /**
     * The activity is needed by most bridge methods (runOnUiThread, window flags, startActivity,
     * dialogs), the fragment only by pay and the webView by pay, showPicture and back.
     */
    public MenuJavascript(Fragment fragment, Activity activity, WebView webView) {
        this.fragment = fragment;
        this.activity = activity;
        this.webView = webView;
    }

    @JavascriptInterface
    public String getUserInfo() {
        //返回用户信息
        JSONObject object = new JSONObject();
        // Every declared field of the secondary-account result is copied, private ones included
        // through setAccessible, so the JSON keys are the Java field names and any field added to
        // that class is exposed to the page automatically.
        SecondaryAccountLoginResult secondaryAccount = AccountManager.with().getSecondaryAccount();
        Field[] fields = secondaryAccount.getClass().getDeclaredFields();
        try {
            for (Field f : fields) {
                f.setAccessible(true);
                object.put(f.getName(), f.get(secondaryAccount));
            }
        } catch (JSONException ex) {
            LogHelper.d("json转换出错:" + ex.getMessage());
        } finally {
            // Because the return sits in finally, whatever was put before a failure is still
            // returned; if the third field fails, the JSON holds the first two.
            String res = object.toString();
            LogHelper.d("返回的用户信息：" + res);
            return res;
        }
    }

    //获取当前游戏的游戏信息
    @JavascriptInterface
    public String getGameInfo() {
        JSONObject object = new JSONObject();
        // Same reflective copy as getUserInfo, applied to the stored game Option, so the keys
        // follow Option's field names.
        Option option = OptionManager.with().getOption();
        Field[] fields = option.getClass().getDeclaredFields();
        try {
            for (Field f : fields) {
                f.setAccessible(true);
                object.put(f.getName(), f.get(option));
            }
        } catch (JSONException ex) {
            LogHelper.d("json转换出错:" + ex.getMessage());
        } finally {
            String res = object.toString();
            LogHelper.d("返回的游戏信息：" + res);
            return res;
        }
    }


    //设置自动登陆
    @JavascriptInterface
    public boolean setAutoLogin(boolean isCheck) {
        try {
            // The preference key is the account id as a decimal string, so id 42 is stored under
            // "42"; any exception on the way, for example when no account is loaded, makes the
            // method return false.
            int id = AccountManager.with().getAccount().getId();
            PreferencesHelper.getDefault().put(String.valueOf(id), isCheck);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    //获取是否自动登陆
    @JavascriptInterface
    public boolean getAutoLogin() {
        int id = AccountManager.with().getAccount().getId();
        // An id with no stored value reads as true, and setAutoLogin then writes that value back
        // so later reads find an explicit entry.
        boolean flag = PreferencesHelper.getDefault().getBoolean(String.valueOf(id), true);
        setAutoLogin(flag);
        return flag;
    }

    //设置悬浮球
    @JavascriptInterface
    public boolean setFloatSwitch(final boolean isCheck) {
        try {
            LogHelper.d("悬浮球设置：" + isCheck);
            // The float window and menu calls are posted to the main thread, so true only means
            // the task was queued, not that the change has taken effect.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isCheck) {
                        XTSDKApi.with().showFloatWindow(true);
                        // When switching on, the window is shown before the flag is stored; when
                        // switching off, the flag is cleared first and then both the float window
                        // and the menu are hidden.
                        PreferencesHelper.getDefault().put("xian_tu_float_window_action", true);
                    } else {
                        PreferencesHelper.getDefault().put("xian_tu_float_window_action", false);
                        XTSDKApi.with().showFloatWindow(false);
                        XTSDKApi.with().showMenu(false);
                    }
                }
            });

        } catch (Exception e) {
            return false;
        }
        return true;
    }

    //获取悬浮球设置
    @JavascriptInterface
    public boolean getFloatSwitch() {
        // An unset key reads as false here, while auto login defaults to true.
        return PreferencesHelper.getDefault().getBoolean("xian_tu_float_window_action", false);
    }

    //版本号
    @JavascriptInterface
    public String getVersion() {
        return BuildConfig.SDK_VERSION;
    }

    //切换账号
    @JavascriptInterface
    public void switchAccount() {
        // Logout runs on the main thread and any exception it throws is swallowed, so the page
        // receives no result either way.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    LogHelper.d("切换账号");
                    XTSDKApi.with().logout();
                } catch (Exception e) {
                }

            }
        });
    }

    //显示加速器
    @JavascriptInterface
    public boolean showJiasuqi() {
        try {
            // The class is looked up by name at run time so the component is optional; if it is
            // absent, Class.forName throws, the error is logged and false is returned.
            Class<?> js_class = Class.forName("com.chna.speed.jiasuqi.JiaSuUtils");
            Method getInstance = js_class.getMethod("getInstance");
            // A null receiver is passed because getInstance is invoked as a static method.
            Object instance = getInstance.invoke(null);
            Method showJiasuqi = js_class.getMethod("showJiasuqi");
            showJiasuqi.invoke(instance);
            return true;
        } catch (Exception e) {
            LogHelper.d("加速器组件不存在,msg:" + e.getMessage());
            return false;
        }
    }

    //支付浮块
    @JavascriptInterface
    public boolean pay(String money, String pay_type) {
        try {
            // A null pay_type throws here and ends in false; validation failures below return true
            // after a toast, so only exceptions give false.
            if (pay_type.equals("")) {
                ToastHelper.show("支付方式错误");
                return true;
            }
            if (money == null || money.equals("")) {
                ToastHelper.show("金额不能为0");
                return true;
            }

            // Only WeChat and Alipay are checked for an installed client; any other pay_type goes
            // straight to PayTools, which receives the fragment and webView.
            if (pay_type.equals(Constant.PAYMENT_METHOD_WECHAT) && !Constant.isWeChatInstalled()) {
                ToastHelper.show("未检测到微信客户端，请安装后重试。");
                return true;
            } else if (pay_type.equals(Constant.PAYMENT_METHOD_ALIPAY) && !Constant.isAliPayInstalled()) {
                ToastHelper.show("未检测到支付宝客户端，请安装后重试。");
                return true;
            }

            PayTools.getInstance().pay(pay_type, money, fragment, webView);
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    //获取当前可用加速器的数量
    @JavascriptInterface
    public int getJiaSuNumber() {
        // Stays 0 when the helper class is missing or any reflective call fails, so the page
        // cannot tell "none available" from "component absent".
        int number = 0;
        try {
            Class<?> js_class = Class.forName("com.chna.speed.plugin.SpeedHelper");
            Method getInstance = js_class.getMethod("getInstance");
            Object instance = getInstance.invoke(null);
            Method getNumber = js_class.getMethod("getCur_jiasu_number");
            // The reflective result comes back as an Object and the cast unboxes it to int.
            number = (int) getNumber.invoke(instance);
        } catch (Exception e) {
            LogHelper.d("com.chna.speed.plugin.SpeedHelper 不存在");
        }
        return number;
    }

    //图片
    @JavascriptInterface
    public boolean showPicture() {
        try {
            PictureTools.getInstance().showPicture(webView, activity);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    //切换小号
    @JavascriptInterface
    public void switchSecondaryAccount(final String uid) {
        // The uid is passed on unchanged, on the main thread, together with the activity.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SecondaryAccountLoginTools.getInstance().switchSecondaryAccount(uid, activity);
            }
        });
    }

    //设备信息
    @JavascriptInterface
    public String getDeviceInfo() {
        String res = DeviceHelper.getDeviceInfo();
        LogHelper.d("设备信息：" + res);
        return res;
    }

    //设备类型
    @JavascriptInterface
    public String getDeviceType() {
        // Always the fixed string "1", whatever the device.
        return "1";
    }

    //复制文本内容
    @JavascriptInterface
    public boolean copy(final String text) {
        try {
            // The toast runnable is handed to TextHelper, which decides when it runs; the method
            // returns true unless plainText itself throws.
            TextHelper.plainText(text, new Runnable() {
                @Override
                public void run() {
                    ToastHelper.show("复制成功");
                }
            });
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @JavascriptInterface
    public boolean startApp(String name, String type) {
        try {
            // name fills the format placeholder of the auth URL template and type is then appended
            // to the formatted string rather than substituted into it; the log line rebuilds the
            // same string.
            Constant.start3011APP(activity, String.format(Constant.getAppAuthUrl(), name) + type);
            LogHelper.d("打开3011app:" + String.format(Constant.getAppAuthUrl(), name) + type);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    //下线
    @JavascriptInterface
    public boolean xiaxian() {
        try {
            ToastHelper.show("下线");
            // Returns true once the toast and dialog calls return without throwing.
            TokenExceedAlertDialog.show(activity);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @JavascriptInterface
    public void setPassword() {
        // The account is marked as having a password locally and saved under its own username with
        // APP_AUTH; the save callback only writes a log line.
        Account account = AccountManager.with().getAccount();
        account.setHasPassword(1);
        AccountManager.with().save(account, account.getUsername(), AuthType.APP_AUTH, new Callback.Callable<Boolean>() {
            @Override
            public void call(Boolean isSaveCompleted) {
                if (!isSaveCompleted) {
                    LogHelper.d("修改安全密码成功");
                } else {
                    LogHelper.d("修改安全密码失败");
                }
            }
        });
    }


    @JavascriptInterface
    public void back() {
        webView.goBack();
    }


    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whichever thread sent the
     * message, which is where the window flags are changed.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case No_Capture:
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    break;
                case Can_Capture:
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    break;
                case OPEN_URL:
                    try {
                        // ACTION_VIEW with the parsed URI lets the system pick an app; if none can
                        // handle it, startActivity throws and the error is only printed.
                        String url = String.valueOf(msg.obj);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        //url指定需要打开的网页
                        intent.setData(Uri.parse(url));
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }

        }
    };

    //截屏权限
    @JavascriptInterface
    public boolean setScreenCapture(boolean isOpen) {
        try {
            // isOpen true sends No_Capture, which adds FLAG_SECURE, and false sends Can_Capture,
            // which clears it; true is returned as soon as the message is queued.
            handler.sendEmptyMessage(isOpen ? No_Capture : Can_Capture);
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    //网络连接状态
    @JavascriptInterface
    public int getCurNetWork() {
        return NetworkUtils.getCurrentNetworkType();
    }

    @JavascriptInterface
    public boolean loadUrlToWeb(String url) {
        try {
            // An empty url returns true and does nothing, while a null url throws and returns
            // false.
            if (url.isEmpty())
                return true;
            Message message = new Message();
            message.obj = url;
            message.what = OPEN_URL;
            handler.sendMessage(message);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }


    //绑定手机完成后回调接口
    @JavascriptInterface
    public void BindPhoneSuccess() {
        try {
            // The stored token is used to fetch fresh account data; any exception here is silently
            // ignored.
            String token = AccountManager.with().getToken();
            LogHelper.e("BindPhoneSuccess");
            getServiceUserInfo(token);
        } catch (Exception e) {
        }
    }

    //获取服务端用户信息
    public void getServiceUserInfo(String token) {
        // The token is the only form parameter; prepare turns the raw response into a ResultBody
        // of Account before onSuccess runs.
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        ClientRequest.with()
                .post(HostConstants.getUserInfo, params, new Callback.PrepareCallback<String, ResultBody<Account>>() {
                    @Override
                    public ResultBody<Account> prepare(String rawResult) throws Throwable {
                        return Account.format(rawResult);
                    }

                    @Override
                    public void onSuccess(ResultBody<Account> result) {
                        // Only code 1 stores the returned account; other codes are dropped without
                        // a log.
                        if (result.getCode() == 1) {
                            setAccountInfo(result.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        LogHelper.e(ex.getMessage());
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        LogHelper.e(cex.getMessage());
                    }
                });
    }


    /**
     * Saves the server's account under its username with APP_AUTH, replacing the local copy; the
     * save result is not checked.
     */
    private void setAccountInfo(Account data) {
        AccountManager.with().save(data, data.getUsername(), AuthType.APP_AUTH, new Callback.Callable<Boolean>() {
            @Override
            public void call(Boolean isSaveCompleted) {

            }
        });
    }


}
