/*
 * Hosts the login and registration flow as a dialog with three tabs, each swapping a child
 * fragment into one container. On start it registers a broadcast receiver and opens the tab saved
 * under KEY_AUTH_MODE. Tab clicks go through setSwitcherFragment, which restyles the tabs and
 * replaces the fragment. Each child fragment reports back through onAuthSuccess or onAuthFailure.
 * A mobile login with the password flag set first runs a password-setting request; other successes
 * pass the token on through the secondary account callback.
 */
package com.ixtalor.sdk.ui.auth;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtalor.sdk.BuildConfig;
import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.callback.OnConsumer;
import org.xutils.ex.HttpException;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.PreferencesHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.ui.auth.callback.OnAuthResultCallback;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.Account;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 账户登录/注册弹窗。
 */
public class AuthSwitcherDialog extends BaseDialogFragment implements OnAuthResultCallback, View.OnClickListener {

    @Override
    public void onClick(View v) {
        // A tab switches only when it is not already selected, so tapping the active tab does not
        // replace its fragment again.
        if (mobileLoginTab != null && mobileLoginTab.getId() == v.getId() && !mobileLoginTab.isSelected()){
            setSwitcherFragment(AuthType.MOBILE);
        }else if (accountLoginTab != null && accountLoginTab.getId() == v.getId() && !accountLoginTab.isSelected()){
            setSwitcherFragment(AuthType.ACCOUNT);
        }else if (quickRegisterTab != null && quickRegisterTab.getId() == v.getId() && !quickRegisterTab.isSelected()){
            setSwitcherFragment(AuthType.QUICK);
        }
    }

    /**
     * Receives only the message text from onAuthFailure; the failure code is not passed on.
     */
    public void setOnAuthFailureCallback(OnConsumer<String> callback) {
        this.onAuthFailureCallback = callback;
    }



    /**
     * Receives the account token once login succeeds, or once the password has been set after a
     * mobile login.
     */
    public void setOnStartGetSecondaryAccountListCallback(OnConsumer<String> callback) {
        this.onStartSecondaryAccountCallback = callback;
    }

    private FrameLayout containerView;

    private TextView mobileLoginTab;// 手机登录

    private TextView accountLoginTab;// 账号登录

    private TextView quickRegisterTab;// 一键注册

    /**
     * Filled in initView in the order mobile, account, quick; setSwitcherFragment matches each
     * tab's index against the AuthType ordinal.
     */
    private final List<TextView> itemTabList = new ArrayList<>();

    private LoadingDialogWrapper loadingDialog;

    private OnConsumer<String> onAuthFailureCallback, onStartSecondaryAccountCallback;

    /**
     * Holds the receiver registered in initData so that onDestroyView can unregister it against
     * the activity.
     */
    private final AtomicReference<AuthBroadcastReceiver> authReceiver = new AtomicReference<>();

    /**
     * 保存登录方式的偏好键，未保存时默认显示手机登录界面。
     */
    public static final String KEY_AUTH_MODE = "auth_mode";

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_auth_switcher";
    }

    @Override
    protected String dialogStyle() {
        return "XTSDK.ThemeOverlay.Transparent.AlertDialog";
    }

    @Override
    protected void initView(View view) {
        loadingDialog = LoadingDialogWrapper.create(getActivity());
        containerView = findViewById(view, "xt_auth_container");

        // Cleared first so that rebuilding the view does not keep tabs from an earlier view.
        itemTabList.clear();
        mobileLoginTab = findViewById(view, "xt_mobile_login");
        mobileLoginTab.setOnClickListener(this);
        itemTabList.add(mobileLoginTab);
        accountLoginTab = findViewById(view, "xt_account_login");
        accountLoginTab.setOnClickListener(this);
        itemTabList.add(accountLoginTab);
        quickRegisterTab = findViewById(view, "xt_quick_register");
        quickRegisterTab.setOnClickListener(this);
        itemTabList.add(quickRegisterTab);
    }

    @Override
    protected void initData() {
        // The dialog can be cancelled only in debug builds.
        setCancelable(BuildConfig.DEBUG);
        setDialogWindowSize(getResources().getConfiguration());

        authReceiver.set(AuthBroadcastReceiver.register(getActivity(), this));
        String value = PreferencesHelper.getDefault().getString(KEY_AUTH_MODE, AuthType.MOBILE.name());
        // A saved APP_AUTH mode opens the quick register tab, since no tab exists for it.
        if (value.equalsIgnoreCase(AuthType.APP_AUTH.name())) {
            value = AuthType.QUICK.name();
        }
        // valueOf is case-sensitive and throws IllegalArgumentException when the stored string
        // names no constant.
        AuthType authType = AuthType.valueOf(value);
        setSwitcherFragment(authType);
    }

    @Override
    public void onResume() {
        super.onResume();
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the container so child fragment views are not left attached after the dialog view
        // is gone.
        containerView.removeAllViews();
        if (authReceiver.get() != null) {
            getActivity().unregisterReceiver(authReceiver.get());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(newConfig);
    }

    private void setDialogWindowSize(Configuration newConfig) {
        // Returns when no dialog is attached, because the size is set on the dialog window.
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window != null) {
            boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
            // Width is 70% of the screen in portrait and 40% in landscape; a 400 dp portrait width
            // gives 280 dp, while the height follows the content.
            float widthRatio = isPortrait ? 0.7f : 0.4f;
            Number width = newConfig.screenWidthDp * widthRatio;
            window.setLayout(DisplayHelper.dp2px(getActivity(), width.intValue()), ViewGroup.LayoutParams.WRAP_CONTENT);
            // A transparent window background leaves only the layout's own background visible
            // around the content.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
    }

    private void setSwitcherFragment(AuthType type) {
        for (int i = 0; i < itemTabList.size(); i++) {
            TextView tabView = itemTabList.get(i);
            // The selected tab is the one whose list index equals the type's ordinal; it gets 14
            // dp text while the others get 12 dp.
            boolean checked = i == type.ordinal();
            tabView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, checked ? 14 : 12);
            tabView.setSelected(checked);
        }
        switch (type) {
            case ACCOUNT:
                AccountLoginFragment account = AccountLoginFragment.getDefault();
                account.setOnAuthResultCallback(this);
                getChildFragmentManager().beginTransaction().replace(containerView.getId(), account)
                        .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                        .commitAllowingStateLoss();
                break;
            case QUICK:
                QuickLoginFragment quick = QuickLoginFragment.getDefault();
                quick.setOnAuthResultCallback(this);
                getChildFragmentManager().beginTransaction().replace(containerView.getId(), quick)
                        .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                        .commitAllowingStateLoss();
                break;
            // MOBILE and every type without its own case land here and show the mobile login
            // fragment.
            default:
                MobileLoginFragment mobileLogin = MobileLoginFragment.getDefault();
                mobileLogin.setOnAuthResultCallback(this);
                getChildFragmentManager().beginTransaction().replace(containerView.getId(), mobileLogin)
                        .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                        .commitAllowingStateLoss();
        }
    }

    @Override
    public void onAuthSuccess(Account account, AuthType type) {
        // A mobile login with isPassword equal to 1 opens the password dialog, and the token is
        // handed on only after that request succeeds.
        if (account.getIsPassword() == 1 && type == AuthType.MOBILE) {
            showSettingPasswordDialog();
        } else {
            if (onStartSecondaryAccountCallback != null) {
                onStartSecondaryAccountCallback.accept(account.getToken());
            }
        }
    }

    @Override
    public void onAuthFailure(int code, String msg) {
        if (onAuthFailureCallback != null) {
            onAuthFailureCallback.accept(msg);
        }
    }

    private void showSettingPasswordDialog() {
        SettingPasswordDialog dialog = new SettingPasswordDialog();
        dialog.showDialog(getChildFragmentManager(), SettingPasswordDialog.class.getSimpleName());
        // The callback is attached after showDialog; it only forwards the entered password to
        // settingLoginPassword.
        dialog.setCallback(new SettingPasswordDialog.OnSettingPasswordCallback() {
            @Override
            public void onCallback(SettingPasswordDialog dialog, String password) {
                settingLoginPassword(password);
            }
        });
    }

    private void settingLoginPassword(final String password) {
        // Empty input and input that fails verifyPassword are both rejected with a toast before
        // any request is sent.
        if (TextHelper.isEmpty(password)) {
            ToastHelper.show("请输入密码");
            return;
        }
        if (!TextHelper.verifyPassword(password)) {
            ToastHelper.show(getString("xt_string_pwd_format_tips"));
            return;
        }
        // The token is read from AccountManager, not taken from the Account passed to
        // onAuthSuccess, and the same token is handed to the callback on success.
        final String token = AccountManager.with().getToken();
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("password", password);
        loadingDialog.show();
        ClientRequest.with().post(HostConstants.setPassword,
                map, new Callback.PrepareCallback<String, ResultBody<String>>() {
                    @Override
                    public ResultBody<String> prepare(String result) throws Throwable {
                        // Turns the raw response string into a ResultBody before onSuccess
                        // receives it; an exception thrown here ends the request instead of
                        // reaching onSuccess.
                        return ResultBody.format(result);
                    }

                    @Override
                    public void onSuccess(ResultBody<String> result) {
                        loadingDialog.dismiss();
                        // A code of 1 with no callback set falls through to the toast showing the
                        // server message.
                        if (result.getCode() == 1 && onStartSecondaryAccountCallback != null) {
                            onStartSecondaryAccountCallback.accept(token);
                        } else {
                            ToastHelper.show(result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        LogHelper.e("设置账号密码失败：" + ex.getMessage());
                        // An HttpException shows its own message; any other error shows a generic
                        // network toast.
                        if (ex instanceof HttpException) {
                            ToastHelper.show(ex.getMessage());
                        } else {
                            ToastHelper.show("网络异常");
                        }
                        // The loading dialog is dismissed in the success, error and cancel paths
                        // alike, so it does not stay on screen after the request ends.
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException ex) {
                        ToastHelper.show("网络异常");
                        LogHelper.e(ex.getMessage());
                        loadingDialog.dismiss();
                    }
                });
    }
}
