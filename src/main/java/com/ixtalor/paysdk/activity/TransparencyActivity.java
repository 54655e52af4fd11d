/*
 * Runs the SDK's login flow inside an activity whose visible content is a chain of dialogs:
 * saved-credential login, one-tap and phone registration, SMS-code password reset, and choosing or
 * adding a sub-account. User actions arrive through listener and callback fields handed to dialog
 * builders. The handlers validate input and POST through HttpCom with a tag, and the replies come
 * back to one of three NetWorkCallback fields that parse the JSON and open the next dialog.
 * Successful login or registration fills the LoginUserModel singleton, whose token drives the
 * sub-account fetch; an empty list triggers automatic creation and a refetch. Code sending shares
 * canClick, downTimer and tvSendCode, which must be set in order before a code is requested.
 */
package com.ixtalor.paysdk.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtalor.open.XTApiFactory;
import com.ixtalor.open.XTUserResult;
import com.ixtalor.paysdk.adapter.LoginListAdapter;
import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.SubAccountBean;
import com.ixtalor.paysdk.bean.UserInfoListBean;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.bean.pay.ChannelAndGameInfo;
import com.ixtalor.paysdk.callback.AddSubAccountCallback;
import com.ixtalor.paysdk.callback.CheckVerificationCodeCallback;
import com.ixtalor.paysdk.callback.ForgetPasswordCallback;
import com.ixtalor.paysdk.callback.GetVerificationCodeCallback;
import com.ixtalor.paysdk.callback.LoginRecordCallback;
import com.ixtalor.paysdk.callback.PlatforLoginCallback;
import com.ixtalor.paysdk.callback.PlatforRegisterCallback;
import com.ixtalor.paysdk.dialog.AddSubAccountDialog;
import com.ixtalor.paysdk.dialog.ForgetPasswordDialog;
import com.ixtalor.paysdk.dialog.PhoneRegisterDialog;
import com.ixtalor.paysdk.dialog.PlatformLoginDialog;
import com.ixtalor.paysdk.dialog.PlatformRegisterDialog;
import com.ixtalor.paysdk.dialog.SetPhoneRegisterPasswordDialog;
import com.ixtalor.paysdk.dialog.SubAccountDialog;
import com.ixtalor.paysdk.dialog.VerificationCodeDialog;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.ProgressUtils;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;
import com.ixtalor.paysdk.utils.Utils;
import com.ixtalor.paysdk.utils.VerificationCountDownTimer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Each listener field below is created with the instance and handed to one or more dialog
 * builders, so changing one changes the behaviour of every dialog that receives it.
 */
public class TransparencyActivity extends XTBaseActivity {

    public static final String TAG = "TransparencyActivity";
    /**
     * Account of the first saved login record, or empty. It pre-fills the login dialog and is also
     * passed as the account to the phone-registration password dialog and the forgot-password
     * dialog.
     */
    private String oneKey = "";
    /**
     * Password stored with oneKey in the saved record, used to pre-fill the login dialog.
     */
    private String pwd = "";
    private ProgressUtils progressUtils;

    /**
     * Set on every onCreate, so it refers to the most recently created instance; nothing in this
     * class clears it.
     */
    public static TransparencyActivity transparencyActivity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        transparencyActivity = this;
        // Created before any request can be made, because the login callbacks show and close this
        // spinner.
        progressUtils = new ProgressUtils(this);
        showLoginDialog();
    }

    //展示登录dialog
    private void showLoginDialog() {
        // Utils.getLoginRecord returns the saved account-to-password map; when it is null or empty
        // both fields stay empty strings and the dialog opens blank.
        Map<String, String> loginInfo = Utils.getLoginRecord(mConfig);
        if (loginInfo != null && !loginInfo.isEmpty()) {
            // Only one record pre-fills the form: whichever key the map's iterator yields first.
            // The other records are reachable through the record popup.
            oneKey = loginInfo.keySet().iterator().next();
            pwd = loginInfo.get(oneKey);
        }
        loginDialog = new PlatformLoginDialog.Builder()
                .setAccount(oneKey)
                .setPassword(pwd)
                .setLoginCallback(mLoginCallback)
                .setForgetPwdClick(forgetPasswordClick)
                .setAkeyRegisterClick(akeyRegisterClick)
                .setPhoneRegisterClick(phoneRegisterClick)
                .setCloseClick(mCloseClick)
                .setLoginRecordClick(loginRecordClick)
                .show(this, getFragmentManager());
    }

    /**
     * Nothing in this class dismisses the login dialog, so it stays beneath every later dialog
     * until the activity finishes.
     */
    private PlatformLoginDialog loginDialog;
    /**
     * Closing the login dialog only finishes the activity; unlike loginFail, it sends no result to
     * the game's login callback.
     */
    View.OnClickListener mCloseClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtils.w(TAG, "关闭");
            exitThisActivity();
        }
    };
    /**
     * Time in ms of the last accepted login tap, used to debounce repeated taps.
     */
    private long lastClickTime = 0;
    PlatforLoginCallback mLoginCallback = new PlatforLoginCallback() {
        @Override
        public void platformLogin(String account, String password, boolean isSavePwd) {
            LogUtils.w(TAG, "登录");
            // Taps less than 1000 ms after the last accepted one are dropped. For example, a
            // second tap 400 ms later is ignored, while one 1200 ms later is processed. The
            // timestamp updates before validation, so an invalid attempt also starts the
            // one-second window.
            if ((System.currentTimeMillis() - lastClickTime) > 1000) {
                lastClickTime = System.currentTimeMillis();
                // checkLogin shows its own toast on failure, so the false case needs nothing more.
                if (checkLogin(account, password)) {
                    startUserLogin(account, password);
                }
            }
        }
    };

    View.OnClickListener akeyRegisterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtils.w(TAG, "一键注册");
            showRegisterDialog();
        }
    };
    View.OnClickListener phoneRegisterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtils.w(TAG, "手机注册");
            showPhoneRegisterDialog();
        }
    };

    View.OnClickListener forgetPasswordClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtils.w(TAG, "忘记密码");
            // Password recovery starts with the phone and SMS-code dialog; the new-password dialog
            // appears only after that input passes local checks.
            showVerificationDialog();
        }
    };
    /**
     * Tracks whether the login-record popup is open so the arrow acts as a toggle; the popup's
     * dismiss listener resets it when the popup closes another way.
     */
    private boolean isShowPopwind = false;

    LoginRecordCallback loginRecordClick = new LoginRecordCallback() {
        @Override
        public void loginRecord(ImageView ivDown, EditText etAccount, EditText etPassword) {
            LogUtils.w(TAG, "查看历史登录账号记录");
            if (isShowPopwind) {
                if (popWnd != null) {
                    popWnd.dismiss();
                }
                // The flag is reset even when popWnd is null, so the next tap opens the popup.
                isShowPopwind = false;
            } else {
                showPopWind(etAccount,etPassword);
                isShowPopwind = true;
            }
        }
    };
    private PlatformRegisterDialog registerDialog;
    PlatforRegisterCallback registerCallback = new PlatforRegisterCallback() {
        @Override
        public void platforRegister(String account, String password) {
            // One-tap registration applies the same 6–15 character rule as login to both values,
            // then registers as type 1 with the name sent as username.
            if (checkLogin(account, password)) {
                startUserRegister(account, password, "", 1);
            }
        }
    };
    View.OnClickListener mRegisterCloseClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The registration close button finishes the whole activity, not only this dialog.
            exitThisActivity();
        }
    };
    View.OnClickListener mRegisterBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back dismisses only the registration dialog, revealing the login dialog beneath it.
            if (registerDialog != null) {
                registerDialog.dismiss();
            }
        }
    };
    private PhoneRegisterDialog phoneRegisterDialog;
    CheckVerificationCodeCallback phoneRegisterCheckCodeCallback = new CheckVerificationCodeCallback() {
        @Override
        public void checkCodeCallback(String phone, String verificationCode) {
            // Checks run in order (empty phone, Utils.isMobileNO, empty code), and only the first
            // failure is toasted. The code is not checked with the server here; it travels to the
            // password dialog and is sent with the registration request.
            if (phone.isEmpty()) {
                ToastUtil.show(TransparencyActivity.this, "请输入手机号码");
            } else if (!Utils.isMobileNO(phone)) {
                ToastUtil.show(TransparencyActivity.this, "手机号码格式不正确");
            } else if (verificationCode.isEmpty()) {
                ToastUtil.show(TransparencyActivity.this, "请输入验证码");
            } else {
                // oneKey is passed as the account, while the registration itself uses the phone
                // number.
                showSetPasswordDialog(phone, verificationCode, oneKey);
            }
        }
    };
    private SetPhoneRegisterPasswordDialog setPasswordDialog;
    ForgetPasswordCallback setPasswordCompleteClick = new ForgetPasswordCallback() {
        @Override
        public void forgetPassword(String newPassword, String newAegainPassword, String phone, String verificationCode, String account) {
            // The account argument is not used; registration goes out as type 2 with the phone
            // number as the name.
            if (newPassword == null || newPassword.equals("")) {
                ToastUtil.show(TransparencyActivity.this, "请设置密码");
            } else if (newAegainPassword == null || newAegainPassword.equals("")) {
                ToastUtil.show(TransparencyActivity.this, "请再次输入密码");
            } else if (!newPassword.equals(newAegainPassword)) {
                ToastUtil.show(TransparencyActivity.this, "两次密码不一致");
            } else {
                // startUserRegister still applies Utils.verifyAccount to the phone number, so a
                // number it rejects shows the account-format toast.
                startUserRegister(phone, newAegainPassword, verificationCode, 2);
            }
        }
    };
    GetVerificationCodeCallback getVerificationCodeCallback = new GetVerificationCodeCallback() {
        @Override
        public void verificationCodeCallback(String account, String phone, TextView getCode, String type) {
            //获取验证码
            tvSendCode = getCode;
            // tvSendCode must be stored before the timer is built, because the timer's onTick and
            // onFinish write to it. initCountDownTimer must also run before getYanzheng, which
            // starts downTimer.
            initCountDownTimer();
            getYanzheng(account, phone, type);
        }
    };
    private String verificationCode = "";
    CheckVerificationCodeCallback checkVerificationCodeCallback = new CheckVerificationCodeCallback() {
        @Override
        public void checkCodeCallback(String phone, String verificationCode) {
            if (phone.isEmpty()) {
                ToastUtil.show(TransparencyActivity.this, "请输入手机号码");
            } else if (!Utils.isMobileNO(phone)) {
                ToastUtil.show(TransparencyActivity.this, "手机号码格式不正确");
            } else if (verificationCode.isEmpty()) {
                ToastUtil.show(TransparencyActivity.this, "请输入验证码");
            } else {
                // Same checks as phone registration, but a pass leads to the forgot-password
                // dialog instead of registration.
                showForgetPasswordDialog(phone, verificationCode, oneKey);
            }
        }
    };
    private VerificationCodeDialog verificationCodeDialog;
    /**
     * Shared back handler for the phone-register, verification, set-password and forgot-password
     * dialogs. It dismisses every one of them that has been built, not only the one that was
     * tapped, so the user lands on the login dialog. Cancelling downTimer and restoring canClick
     * lets a new code be requested at once.
     */
    View.OnClickListener backLoginClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (verificationCodeDialog != null) {
                verificationCodeDialog.dismiss();
                if (downTimer != null) {
                    downTimer.cancel();
                    canClick = true;
                }
            }
            if (phoneRegisterDialog != null) {
                if (downTimer != null) {
                    downTimer.cancel();
                    canClick = true;
                }
                phoneRegisterDialog.dismiss();
            }
            if (forgetPasswordDialog != null) {
                forgetPasswordDialog.dismiss();
            }
            if (setPasswordDialog != null) {
                setPasswordDialog.dismiss();
            }
        }
    };
    private ForgetPasswordDialog forgetPasswordDialog;
    ForgetPasswordCallback completeClick = new ForgetPasswordCallback() {
        @Override
        public void forgetPassword(String newPassword, String newAegainPassword, String phone, String verificationCode, String account) {
            // Same validation as the registration password dialog, but with new-password wording;
            // only matching, non-empty values reach resetPassword.
            if (newPassword == null || newPassword.equals("")) {
                ToastUtil.show(TransparencyActivity.this, "请输入新密码");
            } else if (newAegainPassword == null || newAegainPassword.equals("")) {
                ToastUtil.show(TransparencyActivity.this, "请再次输入新密码");
            } else if (!newPassword.equals(newAegainPassword)) {
                ToastUtil.show(TransparencyActivity.this, "两次密码不一致");
            } else {
                LogUtils.e(TAG, "completeClick");
                // Argument order matters: resetPassword's third parameter receives the phone and
                // is sent as mobile, and the fifth receives the account and is sent as username.
                resetPassword(newPassword, newAegainPassword, phone, verificationCode, account);
            }
        }
    };
    View.OnClickListener addSubAccount = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtils.i(TAG, "添加小号");
            showAddSubAccountDialog();
        }
    };
    View.OnClickListener doubleSubAccount = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The activity finishes first, then the floating window starts and success (error code
            // 1) is reported to the game's login callback; the uid sent is always empty.
            exitThisActivity();
            XTApiFactory.getInstance().startFloating(getApplicationContext());
            XTUserResult mUserResult = new XTUserResult();
            //成功状态码
            mUserResult.setmErrCode(1);
            //用户ID
            mUserResult.setUid("");
            //返回结果给到游戏方
            XTApiFactory.getInstance().getLoginCallback().onFinish(mUserResult);
        }
    };
    View.OnClickListener longClickSubAccount = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };
    AddSubAccountCallback addSubAccountCallback = new AddSubAccountCallback() {
        @Override
        public void addSubAccountCallback(String nickname) {
            // addSubList substitutes a generated nickname when this one is null or empty.
            addSubList(nickname);
        }
    };
    /**
     * Password of the latest registration attempt, set by startUserRegister before its request.
     * The register callbacks pass it to analyzeRegisterResponse so a successful registration can
     * log straight in.
     */
    private String password = "";
    /**
     * Used only for the Login request, and it closes the spinner opened by startUserLogin in all
     * three outcomes. A network failure reports -1 to the game through loginFail and finishes the
     * activity, whereas a server-side rejection in analyzeLoginResponse only toasts.
     */
    NetWorkCallback mNetLoginCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String response, String tag) {
            LogUtils.i(TAG, tag + ":请求成功");
            progressUtils.closeProgressDialog();
            analyzeLoginResponse(response);
        }

        @Override
        public void onFailure(String ex, String tag) {
            LogUtils.i(TAG, tag + "--->onFailure:  " + ex);
            progressUtils.closeProgressDialog();
            ToastUtil.show(TransparencyActivity.this, "网络异常");
            loginFail();
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            progressUtils.closeProgressDialog();
            LogUtils.i(TAG, "onCancelled:");
        }
    };
    private SubAccountDialog subAccountDialog;
    private AddSubAccountDialog addSubAccountDialog;
    private PopupWindow popWnd;
    /**
     * Registration shows no spinner. A network failure here also ends the whole flow through
     * loginFail.
     */
    NetWorkCallback mNetRegisterCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String response, String tag) {
            LogUtils.i(TAG, tag + ":请求成功");
            analyzeRegisterResponse(response, password);
        }

        @Override
        public void onFailure(String ex, String tag) {
            LogUtils.i(TAG, tag + "--->onFailure:  " + ex);
            ToastUtil.show(TransparencyActivity.this, "网络异常");
            loginFail();
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            LogUtils.i(TAG, "onCancelled:");
        }
    };
    /**
     * Shared callback for every other request, routed by the tag string given to HttpCom.POST;
     * each tag matches exactly one branch. Two chains run through it: GetSubList, then
     * UserPlayRegister2, then GetSubList2 when the account has no sub-accounts; and
     * UserPlayRegister, then GetSubList after the user adds one.
     */
    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String response, String tag) {
            LogUtils.i(TAG, tag + ":请求成功");
            if (tag.equals("Login")) {
                analyzeLoginResponse(response);
            }
            if (tag.equals("Register")) {
                analyzeRegisterResponse(response, password);
            }
            if (tag.equals("SendCode")) {
                analyzeSendCodeResponse(response);
            }
            if (tag.equals("ChangePassword")) {
                LogUtils.e(TAG, "ChangePassword回调成功");
                analyzeResetPassword(response);
            }
            if (tag.equals("GetSubList")) {
                analyzeSubListResponse(response);
            }
            // GetSubList2 is the refetch after automatic creation. Unlike GetSubList, it never
            // creates another sub-account: it shows the dialog with an empty string when the list
            // is still empty, so the chain cannot repeat. A non-1 code does nothing.
            if (tag.equals("GetSubList2")) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("code") == 1) {
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        JSONArray subListArray = dataObject.optJSONArray("subList");
                        if (subListArray != null && subListArray.length() > 0) {
                            List<SubAccountBean> subList = new ArrayList<>();
                            for (int i = 0; i < subListArray.length(); i++) {
                                JSONObject subAccountObject = subListArray.optJSONObject(i);
                                SubAccountBean subAccountBean = new SubAccountBean();
                                subAccountBean.setGame_id(subAccountObject.optInt("game_id"));
                                subAccountBean.setNickname(subAccountObject.optString("nickname"));
                                subAccountBean.setUid(subAccountObject.optString("uid"));
                                subAccountBean.setCreatetime(subAccountObject.optString("createtime"));
                                subList.add(subAccountBean);
                            }
                            // When registration led here, its dialog may still be open, so it is
                            // closed before the chooser appears.
                            if (registerDialog != null) {
                                registerDialog.dismiss();
                            }
                            // The dialog receives the raw response text and parses it itself.
                            showSubAccountDialog(response);

                        } else {
                            if (registerDialog != null) {
                                registerDialog.dismiss();
                            }
                            showSubAccountDialog("");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, "GetSubList 数据解析异常");
                }
            }
            // Reply to the automatic creation. On code 1 the sub-list is fetched again with the
            // stored token; any other code leads to nothing further.
            if (tag.equals("UserPlayRegister2")) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("code") == 1) {
                        LoginUserModel instance = LoginUserModel.getInstance();
                        if (instance != null) {
                            if (!TextUtils.isEmpty(instance.getToken())) {
                                Map<String, String> map = new HashMap<>();
                                map.put("token", instance.getToken());
                                HttpCom.POST(NetRequestURL.getSubList, mNetWorkCallback, map, "GetSubList2");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, "UserPlayRegister2 数据解析异常");
                }
            }
            // Reply to a user-initiated add. On code 1 both the add dialog and the current chooser
            // close, and GetSubList reopens the chooser with the new entry. Any other code toasts
            // the server message and leaves both dialogs open.
            if (tag.equals("UserPlayRegister")) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("code") == 1) {
                        if (addSubAccountDialog != null) {
                            addSubAccountDialog.dismiss();
                        }
                        LoginUserModel instance = LoginUserModel.getInstance();
                        if (instance != null) {
                            if (!TextUtils.isEmpty(instance.getToken())) {
                                if (subAccountDialog != null) {
                                    subAccountDialog.dismiss();
                                }
                                getSubAccountData(instance.getToken());
                            }
                        }
                    } else {
                        ToastUtil.show(TransparencyActivity.this, jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, "UserPlayRegister 数据解析异常");
                }
            }
        }

        @Override
        public void onFailure(String ex, String tag) {
            LogUtils.i(TAG, tag + "--->onFailure:  " + ex);
            ToastUtil.show(TransparencyActivity.this, "网络异常");
            // Only failures of Login or GetSubList end the flow; a failed SendCode, ChangePassword
            // or sub-account creation only toasts and leaves the dialogs open.
            if (tag.equals("Login") || tag.equals("GetSubList")) {
                loginFail();
            }
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            LogUtils.i(TAG, "onCancelled:");
        }
    };


    /**
     * Checks run in order: empty account, empty password, then both values against the pattern;
     * only the first failure is toasted. The return is false in every failing case.
     */
    public Boolean checkLogin(String str_account, String str_password) {
        if (TextUtils.isEmpty(str_account)) {
            ToastUtil.show(this, "用户名不能为空");
        } else if (TextUtils.isEmpty(str_password)) {
            ToastUtil.show(this, "密码不能为空");
        } else {
            // The pattern accepts 6 to 15 letters, digits or underscores. For example, ("player1",
            // "abc") fails on the 3-character password, while ("player_01", "secret88") returns
            // true.
            String reg = "^[a-zA-Z0-9_]{6,15}$"; //正则表达式
            Pattern pat = Pattern.compile(reg);
            Matcher mat_acc = pat.matcher(str_account);
            Matcher mat_pwd = pat.matcher(str_password);

            boolean b_acc = mat_acc.matches();
            boolean b_pwd = mat_pwd.matches();
            if (!b_acc) {
                ToastUtil.show(this, "用户名请输入6-15位数字或英文字母");
            } else if (!b_pwd) {
                ToastUtil.show(this, "密码请输入6-15位数字或英文字母");
            } else {
                return true;
            }
        }
        return false;
    }

    private void showRegisterDialog() {
        // Each show method replaces its dialog field with a new instance, so backLoginClick and
        // the response handlers act on the latest one.
        registerDialog = new PlatformRegisterDialog.Builder()
                .setPlatforRegisterListener(registerCallback)
                .setCloseClick(mRegisterCloseClick)
                .setBackClick(mRegisterBack)
                .show(this, getFragmentManager());
    }

    private void showPhoneRegisterDialog() {
        // Both code dialogs share getVerificationCodeCallback; the type string it receives is
        // forwarded unchanged to the SendCode request.
        phoneRegisterDialog = new PhoneRegisterDialog.Builder()
                .setType("register")
                .setGetVerificationCodeClick(getVerificationCodeCallback)
                .setCheckVerificationCodeClick(phoneRegisterCheckCodeCallback)
                .setBackLoginClick(backLoginClick)
                .show(this, getFragmentManager());
    }

    private void showSetPasswordDialog(String phone, String verificationCode, String account) {
        setPasswordDialog = new SetPhoneRegisterPasswordDialog.Builder()
                .setPhone(phone)
                .setCode(verificationCode)
                .setAccount(account)
                .setForgetPasswordListener(setPasswordCompleteClick)
                .setBackLoginClick(backLoginClick)
                .show(this, getFragmentManager());
    }

    private void showVerificationDialog() {
        verificationCodeDialog = new VerificationCodeDialog.Builder()
                .setGetVerificationCodeClick(getVerificationCodeCallback)
                .setCheckVerificationCodeClick(checkVerificationCodeCallback)
                .setBackLoginClick(backLoginClick)
                .setType("forgetPassword")
                .show(this, getFragmentManager());
    }


    /**
     * Null until the first code request. It is replaced by initCountDownTimer on each request and
     * again by a finishing timer in setCountDownTimer.
     */
    private VerificationCountDownTimer downTimer;
    /**
     * Set to false by sendCode and back to true by the SendCode reply, the countdown's onFinish or
     * backLoginClick; while false, getYanzheng ignores taps.
     */
    private Boolean canClick = true;
    //获取验证码
    public void getYanzheng(final String userName, final String phone, final String type) {
        if (canClick) {
            if ("".equals(phone)) {
                ToastUtil.show(TransparencyActivity.this, "请输入手机号");
            } else if (Utils.isMobileNO(phone)) {
                sendCode(userName, phone, type);
                // The request is posted before the countdown starts, and timerStart receives
                // canClick, which sendCode has just set to false.
                downTimer.timerStart(canClick);
            } else {
                ToastUtil.show(TransparencyActivity.this, "手机号码格式不正确");
            }
        }
    }

    private void showForgetPasswordDialog(String phone, String verificationCode, String account) {
        forgetPasswordDialog = new ForgetPasswordDialog.Builder()
                .setForgetPasswordListener(completeClick)
                .setBackLoginClick(backLoginClick)
                .setPhone(phone)
                .setAccount(account)
                .setCode(verificationCode)
                .show(this, getFragmentManager());
    }

    private void showSubAccountDialog(String subaccountlist) {
        // Passing null works because backLoginClick never reads its View argument.
        backLoginClick.onClick(null); // the phone registration's dialogs close too
        subAccountDialog = new SubAccountDialog.Builder()
                .setSubAccountData(subaccountlist)
                .setmAddSubAccountLister(addSubAccount)
                .setDoubleClickLister(doubleSubAccount)
                .setLongClickLister(longClickSubAccount)
                .show(this, getFragmentManager());
    }

    private void showAddSubAccountDialog() {
        addSubAccountDialog = new AddSubAccountDialog.Builder()
                .setAddSubAccountCallback(addSubAccountCallback)
                .show(this, getFragmentManager());
    }

    private void showPopWind(final EditText etAccount, final EditText etPassword) {
        View inflate = LayoutInflater.from(this).inflate(getLayout("xt_popwind_login_record"), null);
        ListView listView = inflate.findViewById(getId("list"));
        setUserIDList(listView,etAccount,etPassword);

        // The popup is sized to and anchored on the account field's parent, which must be a
        // LinearLayout or the cast throws.
        LinearLayout loginModeContainter = (LinearLayout) etAccount.getParent();
        popWnd = new PopupWindow(this);
        popWnd.setContentView(inflate);
        popWnd.setWidth(loginModeContainter.getWidth());
        popWnd.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popWnd.setOutsideTouchable(false);
        // Gives the window a non-null background; outside touches are not made dismissive.
        popWnd.setBackgroundDrawable(new BitmapDrawable());


        // Shown below the account row with a 10-pixel vertical offset and no horizontal shift.
        popWnd.showAsDropDown(loginModeContainter, 0, 10);
        // Resets the toggle however the popup closes, including when an item is picked in
        // setUserIDList.
        popWnd.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isShowPopwind = false;
            }
        });

    }

    private void exitThisActivity() {
        finish();
        LogUtils.w(TAG, "退出当前页面");
    }

    private void saveLoginRecord() {
        // Reads the credentials that startUserLogin wrote to mConfig instead of taking parameters,
        // so it must run after that call and only on success, as analyzeLoginResponse does.
        String user_name = mConfig.getString("user_name", "");
        String password = mConfig.getString("password", "");
        Utils.saveLoginRecord(mConfig, user_name, password);
    }

    private void setUserIDList(final ListView listView, final EditText etAccount, final EditText etPassword) {
        Map<String, String> loginRecord = Utils.getLoginRecord(mConfig);
        // List order follows the record map's key order, and adapter positions index into this
        // same list.
        final List<UserInfoListBean> list = new ArrayList<>();
        if (loginRecord != null) {
            for (String userName : loginRecord.keySet()) {
                UserInfoListBean userInfoListBean = new UserInfoListBean();
                userInfoListBean.setUsername(userName);
                userInfoListBean.setPassword(loginRecord.get(userName));
                list.add(userInfoListBean);
            }
        }
        LoginListAdapter adapter = new LoginListAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserInfoListBean userInfoListBean = list.get(position);
                String userName = userInfoListBean.getUsername();
                String password = userInfoListBean.getPassword();
                etAccount.setText(userName);
                etPassword.setText(password);

                // popWnd is read at tap time; showPopWind assigns it right after calling this
                // method, so it is set before any item can be tapped.
                popWnd.dismiss();
            }
        });
    }

    private void startUserLogin(String string_name, String string_password) {
        LogUtils.w(TAG, "string_name = " + string_name);
        progressUtils.showProgressDialog();
        // Credentials are written to mConfig before the request, so even a rejected attempt
        // replaces the stored user_name and password; only a success copies them into the login
        // record.
        mConfig.put("user_name", string_name);
        mConfig.put("password", string_password);
        Map<String, String> params = new HashMap<>();
        params.put("username", string_name);
        params.put("password", string_password);
        HttpCom.POST(NetRequestURL.login, mNetLoginCallback, params, "Login");
    }

    private void analyzeLoginResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // On code 1 the userInfo fields are copied into the singleton; optString yields "" and
            // optInt yields 0 for missing keys. The fresh token then drives the sub-account fetch.
            if (jsonObject.optInt("code") == 1) {
                JSONObject dataObject = jsonObject.optJSONObject("data");
                JSONObject userInfoObject = dataObject.optJSONObject("userInfo");
                LoginUserModel.getInstance().setUsername(userInfoObject.optString("username"));
                LoginUserModel.getInstance().setToken(userInfoObject.optString("token"));
                LoginUserModel.getInstance().setNickname(userInfoObject.optString("nickname"));
                LoginUserModel.getInstance().setMobile(userInfoObject.optString("mobile"));
                LoginUserModel.getInstance().setScore(userInfoObject.optInt("score"));
                LoginUserModel.getInstance().setExpires_in(userInfoObject.optInt("expires_in"));
                LoginUserModel.getInstance().setEmail(userInfoObject.optString("email"));
                LoginUserModel.getInstance().setIdcard(userInfoObject.optString("idcard"));
                LoginUserModel.getInstance().setPortrait(userInfoObject.optString("portrait"));
                saveLoginRecord();
                getSubAccountData(LoginUserModel.getInstance().getToken());
            } else {
                LogUtils.e(TAG, "Login 登录失败:" + response);
                ToastUtil.show(TransparencyActivity.this, jsonObject.optString("msg"));
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "Login 数据解析异常");
            e.printStackTrace();
        }
    }

    private void startUserRegister(String string_name, String string_password, String verificationCode, int type) {
        // The password is stored before validation so the register callbacks can hand it on after
        // the reply.
        password = string_password;
        LogUtils.w(TAG, "string_name = " + string_name);
        Map<String, String> params = new HashMap<>();
        if (!Utils.verifyAccount(string_name)) {
            ToastUtil.show(TransparencyActivity.this, "账号格式错误！");
        } else {
            // Type 1 sends mobile "" and sms_code "" with the name as username; type 2 sends the
            // name as mobile with the code and an empty username. Any other type sends none of
            // these three keys. All types add the password, an empty email, and the channel id and
            // name from ChannelAndGameInfo.
            if (type == 1) {
                // type==1,直接用户名注册
                params.put("mobile", "");
                params.put("sms_code", "");
                params.put("username", string_name);
            } else if (type == 2) {
                // type==2,手机注册
                params.put("mobile", string_name);
                params.put("sms_code", verificationCode);
                params.put("username", "");
            }
            params.put("password", string_password);
            params.put("email", "");
            params.put("promote_id", ChannelAndGameInfo.getInstance().getChannelId());
            params.put("promote_account", ChannelAndGameInfo.getInstance().getChannelName());

            HttpCom.POST(NetRequestURL.register, mNetRegisterCallback, params, "Register");
        }
    }

    private void analyzeRegisterResponse(String response, String string_password) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.optInt("code") == 1) {
                ToastUtil.show(TransparencyActivity.this, "注册成功");
                JSONObject dataObject = jsonObject.optJSONObject("data");
                JSONObject userInfoObject = dataObject.optJSONObject("userInfo");
                LoginUserModel.getInstance().setUsername(userInfoObject.optString("username"));
                LoginUserModel.getInstance().setToken(userInfoObject.optString("token"));
                LoginUserModel.getInstance().setNickname(userInfoObject.optString("nickname"));
                LoginUserModel.getInstance().setMobile(userInfoObject.optString("mobile"));
                LoginUserModel.getInstance().setScore(userInfoObject.optInt("score"));
                LoginUserModel.getInstance().setExpires_in(userInfoObject.optInt("expires_in"));
                LoginUserModel.getInstance().setEmail(userInfoObject.optString("email"));
                LoginUserModel.getInstance().setIdcard(userInfoObject.optString("idcard"));
                LoginUserModel.getInstance().setPortrait(userInfoObject.optString("portrait"));

                // Auto-login uses the username returned by the server rather than the typed one,
                // so a phone registration logs in under the server-assigned name; the step is
                // skipped if either value is empty.
                String user_name = LoginUserModel.getInstance().getUsername();
                if (!user_name.isEmpty() && !string_password.isEmpty()) {
                    startUserLogin(user_name, string_password);
                }
            } else {
                LogUtils.e(TAG, "Login 注册失败:" + response);
                ToastUtil.show(TransparencyActivity.this, jsonObject.optString("msg"));
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "Register 数据解析异常");
            e.printStackTrace();
        }
    }

    private void resetPassword(String newPwd, String newAgainPwd, String account, String code, String username) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", account);
        params.put("sms_code", code);
        params.put("password", newPwd);
        params.put("username", username);
        // The ChangePassword reply is handled by analyzeResetPassword through mNetWorkCallback.
        HttpCom.POST(NetRequestURL.forgetPassword, mNetWorkCallback, params, "ChangePassword");
    }

    private void getSubAccountData(String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // Under this tag, an empty list triggers automatic sub-account creation, and a network
        // failure ends the flow through loginFail.
        HttpCom.POST(NetRequestURL.getSubList, mNetWorkCallback, params, "GetSubList");
    }

    private void addSubList(String nickname) {
        LoginUserModel instance = LoginUserModel.getInstance();
        if (instance != null) {
            // Without a token in LoginUserModel, nothing is sent and the add dialog stays open.
            if (!TextUtils.isEmpty(instance.getToken())) {
                Map<String, String> map = new HashMap<>();
                map.put("token", instance.getToken());
                if (nickname != null && !nickname.equals("")) {
                    map.put("nickname", nickname);
                } else {
                    String s = "" + System.currentTimeMillis();
                    // Takes the six digits before the last digit of the millisecond clock. For
                    // example, "1700000123456" has 13 characters, substring(6, 12) gives "012345",
                    // and the nickname becomes the fixed prefix plus those digits.
                    String num = s.substring(s.length() - 7, s.length() - 1);
                    map.put("nickname", "3011sy" + num);
                }
                HttpCom.POST(NetRequestURL.userPlayRegister, mNetWorkCallback, map, "UserPlayRegister");
            }
        }
    }

    /**
     * 发送验证码
     *
     * @param account
     */
    private void sendCode(String userName, final String account, final String type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", account);
        params.put("type", type);
        // The username is included only when non-empty.
        if (!TextUtils.isEmpty(userName)) {
            params.put("username", userName);
        }
        // Cleared before posting so a second tap during the request is ignored by getYanzheng.
        canClick = false;
        HttpCom.POST(NetRequestURL.manySendCode, mNetWorkCallback, params, "SendCode");
    }

    private void analyzeSendCodeResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.optInt("code");
            if (code == 1) {
                JSONObject dataObject = jsonObject.optJSONObject("data");
                int status = dataObject.optInt("status");
                int verify = dataObject.optInt("verify");
                // The toast appears only when status is 1, but canClick is restored for any code-1
                // reply; the running countdown still keeps the button disabled until onFinish.
                if (status == 1) {
                    ToastUtil.show(TransparencyActivity.this, "发送验证成功");
                }
                canClick = true;
                verificationCode = verify + "";
            } else {
                canClick = true;
                // Cancelling and then calling onFinish directly restores the button's text,
                // background and enabled state immediately instead of waiting out the countdown.
                downTimer.cancel();
                downTimer.onFinish();
                ToastUtil.show(TransparencyActivity.this, "发送验证码失败:" + jsonObject.optString("msg"));
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "SendCode 数据解析异常");
            e.printStackTrace();
        }
    }

    private void analyzeSubListResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.optInt("code") == 1) {
                JSONObject dataObject = jsonObject.optJSONObject("data");
                JSONArray subListArray = dataObject.optJSONArray("subList");
                // Same parsing as the GetSubList2 branch. A missing or empty subList leads to
                // automatic creation below, while a non-1 code does nothing and leaves the login
                // dialog open.
                if (subListArray != null && subListArray.length() > 0) {
                    List<SubAccountBean> subList = new ArrayList<>();
                    for (int i = 0; i < subListArray.length(); i++) {
                        JSONObject subAccountObject = subListArray.optJSONObject(i);
                        SubAccountBean subAccountBean = new SubAccountBean();
                        subAccountBean.setGame_id(subAccountObject.optInt("game_id"));
                        subAccountBean.setNickname(subAccountObject.optString("nickname"));
                        subAccountBean.setUid(subAccountObject.optString("uid"));
                        subAccountBean.setCreatetime(subAccountObject.optString("createtime"));
                        subList.add(subAccountBean);
                    }
                    if (registerDialog != null) {
                        registerDialog.dismiss();
                    }
                    showSubAccountDialog(response);

                } else {
                    LoginUserModel instance = LoginUserModel.getInstance();
                    if (instance != null) {
                        if (!TextUtils.isEmpty(instance.getToken())) {
                            Map<String, String> map = new HashMap<>();
                            map.put("token", instance.getToken());
                            String s = "" + System.currentTimeMillis();
                            // Same nickname scheme as addSubList; the UserPlayRegister2 tag makes
                            // the reply refetch with GetSubList2.
                            String num = s.substring(s.length() - 7, s.length() - 1);
                            map.put("nickname", "3011sy" + num);
                            HttpCom.POST(NetRequestURL.userPlayRegister, mNetWorkCallback, map, "UserPlayRegister2");
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "GetSubList 数据解析异常");
        }
    }


    private void analyzeResetPassword(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.optInt("code");
            // On success the forgot-password and verification dialogs close and the countdown
            // stops, leaving the login dialog for signing in with the new password. A failure
            // toasts the server message and leaves the dialogs open.
            if (code == 1) {
                JSONObject dataObject = jsonObject.optJSONObject("data");
                JSONObject userInfoObject = dataObject.optJSONObject("userInfo");
                String outtoken = userInfoObject.optString("token");
                ToastUtil.show(TransparencyActivity.this, "重置密码成功");
                Map<String, String> inmap = new HashMap<>();
                inmap.put("token", outtoken);
                if (forgetPasswordDialog != null) {
                    forgetPasswordDialog.dismiss();
                }
                if (verificationCodeDialog != null) {
                    verificationCodeDialog.dismiss();
                    if (downTimer != null) {
                        downTimer.cancel();
                        canClick = true;
                    }
                }
            } else {
                String msg = jsonObject.optString("msg");
                ToastUtil.show(TransparencyActivity.this, "重置密码失败：" + msg);
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "修改密码 数据解析异常");
            e.printStackTrace();
        }
    }

    public void loginFail() {
        //登录失败状态码
        XTUserResult mUserResult = new XTUserResult();
        // Reports -1 with an empty uid only when a login callback is registered, then finishes the
        // activity in either case. Called after network failures of Login, Register and
        // GetSubList.
        mUserResult.setmErrCode(-1);
        //用户ID
        mUserResult.setUid("");
        //返回结果给到游戏方
        if (XTApiFactory.getInstance().getLoginCallback() != null) {
            XTApiFactory.getInstance().getLoginCallback().onFinish(mUserResult);
        }
        TransparencyActivity.this.exitThisActivity();
    }


    //更改时间
    public void initCountDownTimer() {
        downTimer = new VerificationCountDownTimer(60000, 1000);
        // A countdown counts as still running when FLAG_FIRST_IN is false and fewer than 60 s have
        // passed since VerificationCountDownTimer.curMillis. For example, if curMillis was 20,000
        // ms ago, millisLeft is 40,000.
        if (!VerificationCountDownTimer.FLAG_FIRST_IN && (VerificationCountDownTimer.curMillis + 60000) > System.currentTimeMillis()) {
            long millisLeft = (VerificationCountDownTimer.curMillis + 60000) - System.currentTimeMillis();
            setCountDownTimer(millisLeft);
            // In that case the rebuilt timer is started here with false; otherwise starting is
            // left to getYanzheng after the code request is sent.
            downTimer.timerStart(false);
        } else {
            setCountDownTimer(60 * 1000);
        }
    }

    /**
     * 倒计时
     *
     * @param countDownTime
     */
    public void setCountDownTimer(final long countDownTime) {
        // Every timer built here runs 60,000 ms with 1,000 ms ticks, and countDownTime is read
        // only in onFinish. The new timer replaces downTimer but is not started here.
        downTimer = new VerificationCountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvSendCode.setEnabled(false);
                tvSendCode.setBackgroundResource(getDrawable("xt_btn_down_bg_e1"));
                // Integer division truncates, so 45,300 ms remaining shows "45s".
                tvSendCode.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                tvSendCode.setEnabled(true);
                tvSendCode.setText("重新获取");
                // Lets getYanzheng send a new code.
                canClick = true;
                tvSendCode.setBackgroundResource(getDrawable("xt_btn_down_bg"));
                // A timer built with any value other than 6000 installs a replacement built with
                // 6000 when it finishes; that replacement installs nothing further, and it is not
                // started here.
                if (countDownTime != 6000) { //设置定时器
                    setCountDownTimer(6 * 1000);
                }
            }
        };
    }

    /**
     * The send-code button of whichever dialog last requested a code. Set by
     * getVerificationCodeCallback and written by the timer callbacks, it is null until the first
     * request.
     */
    private TextView tvSendCode;
}
