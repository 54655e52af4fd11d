/*
 * Runs the SDK's login flow on a host Activity, then uploads role data and signs out. login checks
 * permissions and a stored agreement flag. showAuthDialog then picks an auto-login dialog or the
 * manual login dialog from the cached account. Both paths post a user-info request and a
 * secondary-account list request with the account token. The list result either logs straight into
 * a pending or default secondary account, or opens a list or create dialog. A successful secondary
 * login fetches real-name configuration before CoreDispatcher is told of success. Dialogs are
 * fragments found by class-name tags, and the delayed auto-login step travels through LoginHandler
 * back into accept.
 */
package com.ixtalor.sdk.ui.auth;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.view.View;

import com.ixtalor.sdk.BuildConfig;
import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.callback.OnConsumer;
import org.xutils.ex.HttpException;
import com.ixtalor.sdk.core.permissions.PermissionHelper;
import com.ixtalor.sdk.core.task.TaskControllerImpl;
import com.ixtalor.sdk.core.util.DateHelper;
import com.ixtalor.sdk.core.util.DeviceHelper;
import org.xutils.common.util.KeyValue;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.PreferencesHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.open.api.OnAuthCallbacks;
import com.ixtalor.sdk.open.api.OnExitGameCallbacks;
import com.ixtalor.sdk.open.api.OnUserPlayerCharactersCallbacks;
import com.ixtalor.sdk.open.api.core.CoreDispatcher;
import com.ixtalor.sdk.open.data.AuthResult;
import com.ixtalor.sdk.open.data.RoleBody;
import com.ixtalor.sdk.ui.agreement.PermissionsPromptDialog;
import com.ixtalor.sdk.ui.auth.callback.OnSecondaryAccountListCallback;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.common.UnopenedServiceDialog;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.Constant;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.Account;
import com.ixtalor.sdk.ui.data.model.SdkConfiguration;
import com.ixtalor.sdk.ui.data.model.SecondaryAccount;
import com.ixtalor.sdk.ui.data.model.SecondaryAccountLoginResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 用户相关接口的实现，包括
 * 1、显示登录页面，包括自动登录弹框、手动登录弹框
 * 2、获取用户详情信息
 * 3、获取用户子账户列表、登录子账号
 * 4、获取SDK配置信息（包括实名认证）
 * 5、子账号相关操作
 * 6、玩家角色信息提交
 */
public class UserApiProvider implements IUserApiProvider, OnConsumer<Message> {

    /**
     * 自动登录弹框
     */
    private static final String TAG_AUTO_LOGIN = AutoLoginDialog.class.getSimpleName();

    /**
     * 登录弹框
     */
    private static final String TAG_AUTH_SWITCHER = AuthSwitcherDialog.class.getSimpleName();

    /**
     * Tag for the unopened-service dialog. Like the other tags it is the dialog's simple class
     * name, so removeDialogByTag and dismissAllDialog find a dialog by its class alone.
     */
    private static final String TAG_UNOPENED_SERVICE = UnopenedServiceDialog.class.getSimpleName();

    /**
     * 子账号列表
     */
    private static final String TAG_SECONDARY_ACCOUNT = SecondaryAccountListDialog.class.getSimpleName();

    /**
     * 创建子账号
     */
    private static final String TAG_CREATE_SECONDARY_ACCOUNT = CreateSecondaryAccountDialog.class.getSimpleName();

    /**
     * 自动登录Action
     */
    private static final int ACTION_AUTO_LOGIN_ACCOUNT = 10001;

    /**
     * 处理延时自动登录消息
     */
    private final AtomicReference<LoginHandler> loginHandler = new AtomicReference<>();

    /**
     * Host Activity that owns every dialog shown here; getFragmentManager and the null checks
     * before each dialog read it.
     */
    private final Activity activity;

    /**
     * Shared loading indicator for the list, create and secondary-login requests; each of those
     * requests shows it before posting and dismisses it in every callback branch.
     */
    private final LoadingDialogWrapper loadingDialog;

    /**
     * The handler is wired back to this instance, so a delayed auto-login message reaches accept.
     */
    public UserApiProvider(Activity activity) {
        this.activity = activity;
        LoginHandler handler = new LoginHandler();
        handler.setOnCallback(this);
        this.loginHandler.set(handler);
        this.loadingDialog = LoadingDialogWrapper.create(activity);
    }

    public Activity getActivity() {
        return activity;
    }

    private FragmentManager getFragmentManager() {
        return getActivity().getFragmentManager();
    }

    /**
     * Recreates and rewires a handler only if the reference is empty; otherwise it returns the one
     * built in the constructor.
     */
    private LoginHandler getHandler() {
        if (this.loginHandler.get() == null) {
            LoginHandler handler = new LoginHandler();
            handler.setOnCallback(this);
            this.loginHandler.set(handler);
        }
        return loginHandler.get();
    }

    @Override
    public void login(OnAuthCallbacks callbacks) {
        // Login outcomes here are reported only through CoreDispatcher notify calls, so the
        // caller's callbacks are handed to it before any dialog can finish.
        CoreDispatcher.with().register(callbacks);
        boolean hasPermissions = PermissionHelper.hasPermissions(getActivity(), Constant.PERMISSION);
        boolean isShowPermissionDialog = PreferencesHelper.getDefault().getBoolean("show_permissions_dialog");
        // With no stored version the default is the current SDK version, so on a first run only
        // the permission check and the flag decide.
        String lastCacheSdkVersion = PreferencesHelper.getDefault().getString("sdk_last_cache_version", BuildConfig.SDK_VERSION);
        LogHelper.d("检测权限与协议协议是否授权:" + hasPermissions);
        // The prompt is skipped only when all three tests pass. For example, a stored version
        // different from the current one shows the prompt again even if permissions and the flag
        // are set, and confirming rewrites the version.
        if (hasPermissions && isShowPermissionDialog && lastCacheSdkVersion.equals(BuildConfig.SDK_VERSION)) {
            // Stores the version so that a key missing until now becomes present for later checks.
            PreferencesHelper.getDefault().put("sdk_last_cache_version", BuildConfig.SDK_VERSION);
            LogHelper.d("已授权，弹出登录弹框");
            showAuthDialog();
            return;
        }
        LogHelper.d("弹出权限与协议协议弹框");
        PermissionsPromptDialog permissions = new PermissionsPromptDialog();
        permissions.showDialog(getFragmentManager());
        // Listeners are attached after showDialog, on the same instance the user sees.
        permissions.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writing both the version and the flag lets the next login skip the prompt, as
                // long as permissions are still granted.
                PreferencesHelper.getDefault().put("sdk_last_cache_version", BuildConfig.SDK_VERSION);
                PreferencesHelper.getDefault().put("show_permissions_dialog", true);
                LogHelper.d("授权完成，弹出登录弹框");
                showAuthDialog();
            }
        });
        permissions.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining opens no login dialog and only reports the refusal.
                CoreDispatcher.with().notifyDeclinePrivacyAgreement();
            }
        });
    }

    /**
     * 显示登录流程所操作的弹框
     */
    @Override
    public void showAuthDialog() {
        final Account account = AccountManager.with().getAccount();
        final boolean hasToken = account != null && TextHelper.isNotEmpty(account.getToken());
        // Auto-login needs a per-account boolean preference keyed by the id as text, for example
        // id 42 reads key "42", defaulting to false. A null account or an empty token falls
        // through to the manual login dialog.
        final boolean isAutoLogin = account != null && PreferencesHelper.getDefault().getBoolean(String.valueOf(account.getId()), false);
        if (isAutoLogin && hasToken) {
            showAutoLoginDialog(); //显示自动登录弹框
        } else {
            showAuthSwitcherDialog(); //显示登录弹框
        }
    }

    /**
     * 显示自动登录弹框
     */
    private void showAutoLoginDialog() {
        // A missing Activity is reported as a login failure instead of letting the fragment calls
        // throw.
        if (getActivity() == null) {
            LogHelper.d("显示自动登录弹框时，所在Activity销毁!");
            CoreDispatcher.with().notifyLoginFailure("登录失败!");
            return;
        }
        try {
            LogHelper.d("弹出自动登录弹框");
            // Removes a visible dialog with the same tag first, so repeated calls do not stack two
            // copies.
            removeDialogByTag(TAG_AUTO_LOGIN);
            AutoLoginDialog dialog = new AutoLoginDialog();
            dialog.showDialog(getFragmentManager(), TAG_AUTO_LOGIN);
            dialog.setOnStartAutoLoginCallback(new Runnable() {
                @Override
                public void run() {
                    LogHelper.d("开始自动登录...");
                    // The auto-login step waits 3000 ms on the main-looper handler before accept
                    // runs it.
                    getHandler().sendEmptyMessageDelayed(ACTION_AUTO_LOGIN_ACCOUNT, 3000);
                }
            });
            dialog.setOnSwitcherAccountCallback(new Runnable() {
                @Override
                public void run() {
                    // Clears the cached account and secondary account, so a later showAuthDialog
                    // takes the manual path. Removing the queued message cancels an auto-login
                    // still inside its 3000 ms wait.
                    AccountManager.with().clearAccount();
                    AccountManager.with().clearSecondaryAccount();
                    getHandler().removeMessages(ACTION_AUTO_LOGIN_ACCOUNT);
                    LogHelper.d("暂停自动登录，切换账号");
                    showAuthSwitcherDialog();
                }
            });
        } catch (Exception e) {
            // Any exception while building or showing the dialog ends the flow as a login failure.
            LogHelper.e("弹出自动登录弹框异常：" + e.getMessage());
            CoreDispatcher.with().notifyLoginFailure("登录失败!");
        }
    }

    @Override
    public void accept(Message message) {
        // Only the auto-login message is acted on; other messages are ignored.
        if (message.what == ACTION_AUTO_LOGIN_ACCOUNT) {
            final String token = AccountManager.with().getToken();
            LogHelper.d("自动登录：" + AccountManager.with().getAccount().toString());
            // getUserInfo is posted before the token test, so it also runs for an empty token.
            // Only the list request is gated, and an empty token ends the flow with failure and
            // closes all dialogs.
            getUserInfo(token); // 获取账号信息
            if (TextHelper.isNotEmpty(token)) {
                getSecondaryAccountList(token); // 获取子账号信息
            } else {
                LogHelper.d("自动登录时，token为空...");
                CoreDispatcher.with().notifyLoginFailure("登录失败");
                dismissAllDialog();
            }
        }
    }

    private void showAuthSwitcherDialog() {
        if (getActivity() == null) {
            LogHelper.e("显示登录弹框时，所在Activity销毁!");
            CoreDispatcher.with().notifyLoginFailure("登录失败!");
            return;
        }
        try {
            LogHelper.d("弹出登录弹框");
            removeDialogByTag(TAG_AUTH_SWITCHER);
            AuthSwitcherDialog dialog = new AuthSwitcherDialog();
            dialog.showDialog(getFragmentManager(), TAG_AUTH_SWITCHER);
            // The dialog supplies the token after a successful sign-in. The list request is posted
            // before the user-info request, but both are independent, so their responses may
            // arrive in either order.
            dialog.setOnStartGetSecondaryAccountListCallback(new OnConsumer<String>() {
                @Override
                public void accept(String token) {
                    getSecondaryAccountList(token);
                    getUserInfo(token);
                }
            });
            dialog.setOnAuthFailureCallback(new OnConsumer<String>() {
                @Override
                public void accept(String msg) {
                    CoreDispatcher.with().notifyLoginFailure(msg);
                }
            });
        } catch (Exception e) {
            LogHelper.e("弹出登录弹框异常：" + e.getMessage());
            CoreDispatcher.with().notifyLoginFailure("登录失败!");
        }
    }

    /**
     * 获取用户信息
     *
     * @param token
     */
    private void getUserInfo(final String token) {
        // Code 1 merges the response into the cached account, code 1001 shows
        // TokenExceedAlertDialog, and any other code shows the server message. Errors and cancels
        // are only logged, so the login flow still goes on through the list request.
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);
        ClientRequest.with().post(HostConstants.getUserInfo, map, new Callback.PrepareCallback<String, ResultBody<Account>>() {
            @Override
            public ResultBody<Account> prepare(String result) throws Throwable {
                return Account.format(result);
            }

            @Override
            public void onSuccess(ResultBody<Account> result) {
                if (result.getCode() == 1) {
                    setAccountInfo(result.getData());
                } else if (result.getCode() == 1001) {
                    TokenExceedAlertDialog.show(getActivity());
                } else {
                    ToastHelper.show(result.getMsg());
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
     * 组装account
     *
     * @param accountInfo
     */
    private void setAccountInfo(Account accountInfo) {
        // Copies only the hasPassword value from the server response onto the cached account, then
        // re-saves it under the cached username as AuthType.APP_AUTH. A save reported as not
        // completed shows a toast and TokenExceedAlertDialog.
        Account accountCache = AccountManager.with().getAccount();
        accountCache.setHasPassword(accountInfo.getHasPassword());
        AccountManager.with().save(accountCache, accountCache.getUsername(), AuthType.APP_AUTH, new Callback.Callable<Boolean>() {
            @Override
            public void call(Boolean isSaveCompleted) {
                if (!isSaveCompleted) {
                    ToastHelper.show("用户信息获取失败");
                    TokenExceedAlertDialog.show(getActivity());
                }
            }
        });
    }

    /**
     * 获取子账号列表
     */
    private void getSecondaryAccountList(String token) {
        // On code 1 the choice runs in order: a pending uid in preference "secondary_account_uid",
        // then the default account from the list, then the list dialog. Code 1001 shows
        // TokenExceedAlertDialog and closes dialogs. Any other code creates an account with an
        // empty nickname.
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        loadingDialog.show();
        ClientRequest.with().post(HostConstants.getSubList, map, new Callback.PrepareCallback<String, ResultBody<Pair<List<SecondaryAccount>, Integer>>>() {
            @Override
            public ResultBody<Pair<List<SecondaryAccount>, Integer>> prepare(String result) throws Throwable {
                return SecondaryAccount.format(result);
            }

            @Override
            public void onSuccess(ResultBody<Pair<List<SecondaryAccount>, Integer>> result) {
                loadingDialog.dismiss();
                LogHelper.d("getSecondaryAccountList 获取小号");
                if (result.getCode() == 1) {
                    List<SecondaryAccount> data = result.getData().first;
                    // A non-empty pending uid wins over the default account and the list.
                    // loginSecondaryAccount removes this key once its response arrives.
                    String switchSecondaryAccountUid = PreferencesHelper.getDefault().getString("secondary_account_uid");
                    if (TextHelper.isNotEmpty(switchSecondaryAccountUid)) {
                        loginSecondaryAccount(switchSecondaryAccountUid);
                        return;
                    }
                    /*
                      此处在进入游戏前，直接判断是否存在默认小号。
                      如果存在则直接登录，从而不再弹出小号列表弹框。
                      如果不存在默认小号，则弹出小号列表弹框。
                     */
                    final SecondaryAccount defaultAccount = SecondaryAccount.getDefaultAccount(data);
                    if (defaultAccount != null) {
                        loginSecondaryAccount(defaultAccount.getUid());
                        return;
                    }

                    // The pair's second element is unboxed into an int and passed to the list
                    // dialog together with the list.
                    int isFirstPlay = result.getData().second;
                    showSecondaryAccountDialog(data, isFirstPlay);
                } else if (result.getCode() == 1001) {
                    TokenExceedAlertDialog.show(getActivity());
                    dismissAllDialog();
                } else {
                    // 其他情况直接创建小号
                    addSecondaryAccount("");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // HttpException messages are passed on to the caller; any other error gets the
                // generic text. Both error and cancel also close the loader and every tracked
                // dialog.
                if (ex instanceof HttpException) {
                    CoreDispatcher.with().notifyLoginFailure(ex.getMessage());
                } else {
                    CoreDispatcher.with().notifyLoginFailure("登录失败");
                }
                loadingDialog.dismiss();
                dismissAllDialog();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                CoreDispatcher.with().notifyLoginFailure("登录失败");
                loadingDialog.dismiss();
                dismissAllDialog();
            }
        });
    }

    /**
     * 显示小号列表对话框
     */
    private void showSecondaryAccountDialog(List<SecondaryAccount> data, int isFirstPlay) {
        if (getActivity() == null) {
            LogHelper.d("显示小号列表弹框时，所在Activity销毁!");
            CoreDispatcher.with().notifyLoginFailure("登录失败!");
            return;
        }
        try {
            LogHelper.d("弹出小号列表弹框");
            // Unlike the other dialogs, which only replace their own tag, the list dialog first
            // closes all tracked dialogs, so it replaces the login or auto-login dialog.
            dismissAllDialog();
            // The list and the isFirstPlay value reach the dialog as fragment arguments through
            // this Bundle.
            Bundle bundle = SecondaryAccountListDialog.toBundle(data, isFirstPlay);
            SecondaryAccountListDialog dialog = new SecondaryAccountListDialog();
            dialog.showDialog(getFragmentManager(), TAG_SECONDARY_ACCOUNT, bundle);
            dialog.setCallback(new OnSecondaryAccountListCallback() {
                @Override
                public void onSwitcherAccount() {
                    LogHelper.d("小号列表——>切换账号");
                    showAuthSwitcherDialog();
                }

                @Override
                public void onAddSecondaryAccount() {
                    LogHelper.d("小号列表——>添加账号");
                    showAddSecondaryAccountDialog();
                }

                @Override
                public void onLoginSecondaryAccount(String uid) {
                    LogHelper.d("小号列表——>登录小号");
                    loginSecondaryAccount(uid);
                }
            });
        } catch (Exception e) {
            LogHelper.e("弹出小号列表弹框异常：" + e.getMessage());
            CoreDispatcher.with().notifyLoginFailure("登录失败!");
        }
    }

    /**
     * 显示添加小号对话框
     */
    private void showAddSecondaryAccountDialog() {
        if (getActivity() == null) {
            LogHelper.d("显示添加小号弹框时，所在Activity销毁!");
            CoreDispatcher.with().notifyLoginFailure("登录失败!");
            return;
        }
        try {
            LogHelper.d("弹出添加小号弹框");
            removeDialogByTag(TAG_CREATE_SECONDARY_ACCOUNT);
            CreateSecondaryAccountDialog dialog = new CreateSecondaryAccountDialog();
            dialog.showDialog(getFragmentManager(), TAG_CREATE_SECONDARY_ACCOUNT);
            // The entered nickname goes straight to addSecondaryAccount; an empty one is replaced
            // there by a generated name.
            dialog.setOnCallback(new Callback.Callable<String>() {
                @Override
                public void call(String nickname) {
                    LogHelper.d("添加小号弹框——>添加小号");
                    addSecondaryAccount(nickname);
                }
            });
            dialog.setOnSwitchAccountCallback(new Runnable() {
                @Override
                public void run() {
                    LogHelper.d("添加小号弹框——>切换小号");
                    // Re-requests the list with the stored token. The list result may log straight
                    // into a pending or default account instead of showing the list again.
                    getSecondaryAccountList(AccountManager.with().getToken());
                }
            });
        } catch (Exception e) {
            LogHelper.e("弹出添加小号弹框异常：" + e.getMessage());
            CoreDispatcher.with().notifyLoginFailure("登录失败!");
        }
    }

    /**
     * 添加小号
     */
    private void addSecondaryAccount(String nickname) {
        // Uses the stored main-account token, not the token passed to getSecondaryAccountList.
        final String token = AccountManager.with().getToken();
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("mac", DeviceHelper.getMacAddress());
        // An empty nickname becomes "xh" followed by TextHelper.getRandomCode(8); a non-empty one
        // is sent as given.
        map.put("nickname", TextHelper.isNotEmpty(nickname) ? nickname : "xh" + TextHelper.getRandomCode(8));
        loadingDialog.show();
        ClientRequest.with().post(HostConstants.userPlayRegister, map, new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String result) throws Throwable {
                return ResultBody.format(result);
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                loadingDialog.dismiss();
                if (result.getCode() == 1) {
                    // After a successful create, the list is fetched again, and its result picks
                    // the default account or shows the list.
                    getSecondaryAccountList(token);
                } else if (result.getCode() == 1001) {
                    TokenExceedAlertDialog.show(getActivity());
                    dismissAllDialog();
                } else {
                    // Other codes report failure but leave the open dialogs in place, so the user
                    // can retry.
                    CoreDispatcher.with().notifyLoginFailure(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) {
                    CoreDispatcher.with().notifyLoginFailure(ex.getMessage());
                } else {
                    CoreDispatcher.with().notifyLoginFailure("添加小号失败!");
                }
                // Errors and cancels here dismiss only the loader and leave the create dialog
                // open.
                loadingDialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                CoreDispatcher.with().notifyLoginFailure("添加小号失败!");
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * 登录子账号
     *
     * @param uid String 子账号对应的uid
     */
    private void loginSecondaryAccount(String uid) {
        // Logs into the secondary account with this uid, using the stored main-account token.
        final String token = AccountManager.with().getToken();
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("token", token);
        loadingDialog.show();
        ClientRequest.with().post(HostConstants.userPlayLogin, map, new Callback.PrepareCallback<String, ResultBody<SecondaryAccountLoginResult>>() {

            @Override
            public ResultBody<SecondaryAccountLoginResult> prepare(String result) throws Throwable {
                return SecondaryAccountLoginResult.format(result);
            }

            @Override
            public void onSuccess(ResultBody<SecondaryAccountLoginResult> result) {
                // 请求返回后移除待切换小号的UID
                PreferencesHelper.getDefault().remove("secondary_account_uid");
                loadingDialog.dismiss();
                if (result.getCode() == 1) {
                    SecondaryAccountLoginResult loginResult = result.getData();
                    // On code 1 the login result is stored and turned into an AuthResult. The
                    // configuration request is then posted, and dialogs close at once. Login
                    // success is only reported later, from the configuration callback.
                    AccountManager.with().saveSecondaryAccount(loginResult);
                    AuthResult authResult = AuthResult.buildRealNameAuthResult(loginResult);
                    obtainConfiguration(authResult);
                    dismissAllDialog();
                } else if (result.getCode() == 2) {
                    // Integer.valueOf parses the first-time string, so it must be a decimal
                    // integer in int range; the formatted text feeds the unopened-service dialog.
                    // This branch reports no failure and leaves the other dialogs open.
                    String date = DateHelper.formatDate(Integer.valueOf(result.getData().getFirstTime()), "yyyy.MM.dd HH:mm:ss");
                    showUnopenedServiceDialog(getActivity(), date, result.getMsg());
                } else if (result.getCode() == 1001) {
                    TokenExceedAlertDialog.show(getActivity());
                    dismissAllDialog();
                } else {
                    CoreDispatcher.with().notifyLoginFailure(result.getMsg());
                    dismissAllDialog();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogHelper.e("小号登录失败：" + ex.getMessage());
                if (ex instanceof HttpException) {
                    CoreDispatcher.with().notifyLoginFailure(ex.getMessage());
                } else {
                    CoreDispatcher.with().notifyLoginFailure("登录失败");
                }
                loadingDialog.dismiss();
                dismissAllDialog();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                LogHelper.e("取消小号登录：" + cex.getMessage());
                CoreDispatcher.with().notifyLoginFailure("登录失败");
                loadingDialog.dismiss();
                dismissAllDialog();
            }
        });
    }

    /**
     * 获取实名认证相关配置信息
     */
    private void obtainConfiguration(final AuthResult result) {
        // Code 1 writes five configuration fields into the stored account, copies the id card and
        // real name into the AuthResult, and reports success. It then hands the same result and
        // configuration to the real-name status check. Any other code, error or cancel reports a
        // login failure.
        HashMap<String, String> params = new HashMap<>();
        params.put("token", AccountManager.with().getToken());
        ClientRequest.with().post(HostConstants.newRealname_find, params, new Callback.PrepareCallback<String, ResultBody<SdkConfiguration>>() {
            @Override
            public ResultBody<SdkConfiguration> prepare(String result) throws Throwable {
                return SdkConfiguration.format(result);
            }

            @Override
            public void onSuccess(ResultBody<SdkConfiguration> data) {
                if (data.getCode() == 1) {
                    SdkConfiguration configuration = data.getData();
                    AccountManager.with().modifyAccount(
                            new KeyValue("pi", configuration.getPi()),
                            new KeyValue("id_card", configuration.getIdCard()),
                            new KeyValue("real_name", configuration.getRealName()),
                            new KeyValue("is_report", configuration.getIsReport()),
                            new KeyValue("id_card_status", configuration.getIdCardStatus())
                    );
                    // The report flag is the inverse of isReport: an isReport of 0 sets it true,
                    // and any other value, such as 1, sets it false.
                    AccountManager.with().setPiReport(configuration.getIsReport() == 0);
                    result.setIdCard(configuration.getIdCard());
                    result.setRealName(configuration.getRealName());
                    CoreDispatcher.with().notifyLoginSuccess(result);
                    CoreDispatcher.with().checkRealNameAuthStatus(getActivity(), result, configuration);
                } else {
                    LogHelper.e("获取配置信息：" + data.getMsg());
                    CoreDispatcher.with().notifyLoginFailure(data.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogHelper.e("获取配置信息：" + ex.getMessage());
                if (ex instanceof HttpException) {
                    CoreDispatcher.with().notifyLoginFailure(ex.getMessage());
                } else {
                    CoreDispatcher.with().notifyLoginFailure("登录失败!");
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                LogHelper.e("获取配置信息：" + cex.getMessage());
                CoreDispatcher.with().notifyLoginFailure("登录失败!");
            }
        });
    }

    /**
     * 显示暂未开服的弹框
     *
     * @param activity Activity
     * @param time     暂未开服时间
     * @param msg      暂未开服内容描述
     */
    private void showUnopenedServiceDialog(Activity activity, String time, String msg) {
        // A null Activity or an empty time returns silently and reports no failure, so the caller
        // gets no callback from this dialog.
        if (activity == null || TextHelper.isEmpty(time)) return;
        try {
            LogHelper.d("弹出暂未开服弹框");
            removeDialogByTag(TAG_UNOPENED_SERVICE);
            Bundle bundle = UnopenedServiceDialog.toBundle(time, msg);
            UnopenedServiceDialog dialog = new UnopenedServiceDialog();
            dialog.showDialog(activity.getFragmentManager(), TAG_UNOPENED_SERVICE, bundle);
            // The exit button's callback is forwarded to CoreDispatcher, which passes it on to the
            // host game.
            dialog.setOnExitGameCallbacks(new OnExitGameCallbacks() {
                @Override
                public void onCallback() {
                    CoreDispatcher.with().notifyOnExitGameCallbacks();
                }
            });
        } catch (Exception e) {
            // A failure to show this dialog is only logged and does not end the login flow.
            LogHelper.d("暂未开服弹出异常：" + e.getMessage());
        }
    }

    /**
     * 上报玩家角色信息
     */
    @Override
    public void setUserPlayerCharacters(RoleBody body, final OnUserPlayerCharactersCallbacks callbacks) {
        Account account = AccountManager.with().getAccount();
        SecondaryAccountLoginResult playAccount = AccountManager.with().getSecondaryAccount();
        // Without both accounts and both tokens it returns without calling either callback. Note
        // that the secondary account's play token is only checked here; the request itself sends
        // its uid.
        if (account == null || playAccount == null || TextHelper.isEmpty(account.getToken()) || TextHelper.isEmpty(playAccount.getUserPlayToken()))
            return;
        // Sends the main-account token, the secondary uid and every RoleBody field as separate
        // form parameters.
        HashMap<String, String> map = new HashMap<>();
        map.put("token", account.getToken());
        map.put("uid", playAccount.getUid());
        map.put("serverid", body.getServerId());
        map.put("servername", body.getServerName());
        map.put("roleid", body.getRoleId());
        map.put("rolename", body.getRoleName());
        map.put("rolelevel", body.getRoleLevel());
        map.put("roleviplevel", body.getRoleVipLevel());
        map.put("rolegold", body.getRoleGold());
        map.put("rolediamond", body.getRoleDiamond());
        map.put("roleprofession", body.getRoleProfession());
        map.put("reincarnationlevel", body.getReincarnationLevel());
        map.put("combat", body.getCombat());
        map.put("extend", body.getExtend());
        ClientRequest.with().post(HostConstants.setUserPlayInfo, map, new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String result) throws Throwable {
                return ResultBody.format(result);
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                // The callbacks may be null. Code 1 reports success, and any other code reports a
                // fixed failure message.
                if (callbacks != null) {
                    if (result.getCode() == 1) {
                        callbacks.onSuccess();
                    } else {
                        callbacks.onFailure("角色信息回传失败!");
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // HttpException messages are passed on; other errors and cancels get the fixed
                // failure message.
                if (ex instanceof HttpException) {
                    if (callbacks != null) callbacks.onFailure(ex.getMessage());
                } else {
                    if (callbacks != null) callbacks.onFailure("角色信息回传失败!");
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (callbacks != null) callbacks.onFailure("角色信息回传失败!");
            }
        });
    }

    /**
     * 注销
     *
     * @param token String
     */
    @Override
    public void logout(final String token) {
        // An empty token does nothing. Otherwise, after 500 ms, two independent requests are
        // posted that share one parameter map, first the login-time request and then the logout
        // request. Their results are only logged, and no account data is cleared here.
        if (TextHelper.isEmpty(token)) return;
        TaskControllerImpl.with().postDelayed(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("token", token);
                notifyService(HostConstants.getUserLogintimeSum, params, true);
                notifyService(HostConstants.logout, params, false);
            }
        }, 500);
    }

    /**
     * The flag only chooses the log prefix; both kinds of request are posted and parsed the same
     * way.
     */
    private void notifyService(String address, Map<String, String> params, final boolean isOfflineRequest) {
        ClientRequest.with().post(address, params, new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String result) throws Throwable {
                return ResultBody.format(result);
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                if (result.getCode() == 1) {
                    LogHelper.e((isOfflineRequest ? "请求下线成功：" : "退出登录成功：") + result.getMsg());
                } else {
                    LogHelper.e((isOfflineRequest ? "请求下线失败：" : "退出登录失败：") + result.getMsg());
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

    @Override
    public void onDestroy() {
        // Closes every tracked dialog when the host is destroyed, through the same sweep the flow
        // uses on failures.
        dismissAllDialog();
    }

    /**
     * Handles each of the five tags the same way: only a visible BaseDialogFragment is dismissed.
     * dismissAllowingStateLoss lets this run even after the Activity has saved its state.
     */
    private void dismissAllDialog() {
        Fragment authSwitcher = getFragmentManager().findFragmentByTag(TAG_AUTH_SWITCHER);
        if (authSwitcher != null && authSwitcher.isVisible() && authSwitcher instanceof BaseDialogFragment) {
            ((BaseDialogFragment) authSwitcher).dismissAllowingStateLoss();
        }
        Fragment autoLogin = getFragmentManager().findFragmentByTag(TAG_AUTO_LOGIN);
        if (autoLogin != null && autoLogin.isVisible() && autoLogin instanceof BaseDialogFragment) {
            ((BaseDialogFragment) autoLogin).dismissAllowingStateLoss();
        }
        Fragment secondaryAccount = getFragmentManager().findFragmentByTag(TAG_SECONDARY_ACCOUNT);
        if (secondaryAccount != null && secondaryAccount.isVisible() && secondaryAccount instanceof BaseDialogFragment) {
            ((BaseDialogFragment) secondaryAccount).dismissAllowingStateLoss();
        }
        Fragment createSecondaryAccount = getFragmentManager().findFragmentByTag(TAG_CREATE_SECONDARY_ACCOUNT);
        if (createSecondaryAccount != null && createSecondaryAccount.isVisible() && createSecondaryAccount instanceof BaseDialogFragment) {
            ((BaseDialogFragment) createSecondaryAccount).dismissAllowingStateLoss();
        }
        Fragment unopenedService = getFragmentManager().findFragmentByTag(TAG_UNOPENED_SERVICE);
        if (unopenedService != null && unopenedService.isVisible() && unopenedService instanceof BaseDialogFragment) {
            ((BaseDialogFragment) unopenedService).dismissAllowingStateLoss();
        }
    }

    private void removeDialogByTag(String tag) {
        Fragment fragment = getFragmentManager().findFragmentByTag(tag);
        // Only a visible fragment is removed. The removal is committed allowing state loss, so it
        // does not throw after onSaveInstanceState.
        if (fragment != null && fragment.isVisible()) {
            getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Static nested class, so it holds no hidden reference to the provider; the callback is its
     * only link back. It is bound to the main looper, so accept and the dialogs it touches run on
     * the UI thread.
     */
    public static class LoginHandler extends Handler {

        private OnConsumer<Message> onCallback;

        public LoginHandler() {
            super(Looper.getMainLooper());
            removeMessages(ACTION_AUTO_LOGIN_ACCOUNT);
        }

        public void setOnCallback(OnConsumer<Message> onCallback) {
            this.onCallback = onCallback;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Forwards every message unfiltered to the callback when one is set; the callback
            // decides by the message's what value.
            if (onCallback != null) {
                onCallback.accept(msg);
            }
        }
    }
}
