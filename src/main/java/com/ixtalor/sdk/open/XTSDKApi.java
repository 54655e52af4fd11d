/*
 * Process-wide SDK entry point reached through with(). recharge is the main path: it initializes
 * the SDK from the given activity, then either shows the recharge dialog at once or starts a login
 * and holds the order in a PendingRecharge until the login or CoreDispatcher reports back. A
 * dispatched login success also reaches the listener that init registers once; it marks the
 * session signed in and shows the floating ball, and tapping the ball opens MenuDialog. Showing
 * the ball, the menu or the picture picker does nothing before the first recharge call has stored
 * an activity.
 */
package com.ixtalor.sdk.open;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.provider.ApplicationWrapper;
import com.ixtalor.sdk.core.util.PreferencesHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.window.FloatWindow;
import com.ixtalor.sdk.core.window.IFloatWindowProvider;
import com.ixtalor.sdk.open.api.OnAuthCallbacks;
import com.ixtalor.sdk.open.api.OnExitGameCallbacks;
import com.ixtalor.sdk.open.api.OnPictureSelectedCallbacks;
import com.ixtalor.sdk.open.api.OnRechargeResultCallbacks;
import com.ixtalor.sdk.open.api.core.CoreDispatcher;
import com.ixtalor.sdk.open.data.AuthResult;
import com.ixtalor.sdk.open.data.Option;
import com.ixtalor.sdk.open.data.OrderBody;
import com.ixtalor.sdk.ui.account.AccountFragment;
import com.ixtalor.sdk.ui.account.PictureSelectActivity;
import com.ixtalor.sdk.ui.auth.IUserApiProvider;
import com.ixtalor.sdk.ui.auth.UserApiProvider;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.db.OptionManager;
import com.ixtalor.sdk.ui.goods.RechargeFragment;

import org.xutils.x;

/**
 * SDK对外接口
 */
public class XTSDKApi {

    /**
     * 游戏配置文件（assets）
     */
    private static final String OPTION_FILE = "xt_config.json";

    /**
     * 悬浮球开关，每次启动游戏后恢复显示
     */
    private static final String KEY_FLOAT_WINDOW = "xian_tu_float_window_action";

    private static volatile XTSDKApi api;

    private boolean isInitialized;

    /**
     * 本次启动游戏后是否已登录小号
     */
    private boolean isSignedIn;

    /**
     * Replaced on every recharge call; the ball, the menu and the picture picker attach to
     * whichever activity came last.
     */
    private Activity activity;

    private IUserApiProvider userApiProvider;

    private IFloatWindowProvider floatWindow;

    private MenuDialog menuDialog;

    /**
     * 等待登录结果的充值
     */
    private PendingRecharge pendingRecharge;

    private XTSDKApi() {
    }

    public static XTSDKApi with() {
        if (api == null) {
            synchronized (XTSDKApi.class) {
                if (api == null) {
                    api = new XTSDKApi();
                }
            }
        }
        return api;
    }

    /**
     * 是否输出调试日志，由游戏配置的isDebug决定
     */
    public static boolean isDebug() {
        return OptionManager.with().getOption().isDebug();
    }

    /**
     * 充值：本次启动后未登录小号时先登录，登录后显示充值页面；取消或登录失败时回调0
     */
    public void recharge(Activity activity, OrderBody order, OnRechargeResultCallbacks callbacks) {
        init(activity);
        // A blank game name is filled from the loaded option, which is why init must run first.
        if (TextHelper.isEmpty(order.getGameName())) {
            order.setGameName(OptionManager.with().getGameName());
        }
        // This needs both a login during this run and a stored play token; if either is missing,
        // the order goes through login again.
        if (isSignedIn && TextHelper.isNotEmpty(AccountManager.with().getUserPlayToken())) {
            showRecharge(activity, order, callbacks);
            return;
        }
        if (pendingRecharge != null) {
            // Reporting the older order before replacing it gives its caller a 0 result and clears
            // the slot. For example, two recharge calls before a login ends: the first caller gets
            // 0, and only the second order waits.
            pendingRecharge.onCallback(); // 上次的登录被返回键关闭，未登录完成
        }
        pendingRecharge = new PendingRecharge(activity, order, callbacks);
        // The cast picks the exit-game overload of register, which would be ambiguous because
        // PendingRecharge implements both listener types; login receives the same object.
        CoreDispatcher.with().register((OnExitGameCallbacks) pendingRecharge);
        userApiProvider.login(pendingRecharge);
    }

    /**
     * 初始化：Context、xUtils、游戏配置；登录成功后显示悬浮球
     */
    private void init(Activity activity) {
        this.activity = activity;
        // The context is registered on every call, before the one-time setup below reads it
        // through OptionManager and PreferencesHelper.
        ApplicationWrapper.register(activity.getApplicationContext());
        if (!isInitialized) {
            x.Ext.init(activity.getApplication());
            OptionManager.with().setOption(Option.getOption(OPTION_FILE));
            // Resetting the key at the first init means each new process shows the ball after
            // sign-in.
            PreferencesHelper.getDefault().put(KEY_FLOAT_WINDOW, true);
            // Registered once and never unregistered in this class; CoreDispatcher is a singleton,
            // so this listener stays for the life of the process.
            CoreDispatcher.with().register(new OnAuthCallbacks() {
                @Override
                public void onSuccess(AuthResult result) {
                    isSignedIn = true;
                    if (PreferencesHelper.getDefault().getBoolean(KEY_FLOAT_WINDOW, true)) {
                        showFloatWindow(true);
                    }
                }

                @Override
                public void onFailure(String msg) {
                }

                @Override
                public void onDeclinePrivacyAgreement() {
                }
            });
            isInitialized = true;
        }
        // Rebuilt around the current activity on each init, so each login runs against the latest
        // caller.
        userApiProvider = new UserApiProvider(activity);
    }

    /**
     * 退出登录：清除账号与小号，关闭充值页面、悬浮球与菜单
     */
    public void logout() {
        logout(null);
    }

    /**
     * 退出登录，账号清除后在主线程执行onCleared
     */
    public void logout(Runnable onCleared) {
        // Cleared first, so the next recharge goes through login again.
        isSignedIn = false;
        if (userApiProvider != null) {
            userApiProvider.logout(AccountManager.with().getToken());
        }
        AccountManager.with().clearAccount(onCleared);
        AccountManager.with().clearSecondaryAccount();
        CoreDispatcher.with().notifyLogout(1);
        showFloatWindow(false);
        showMenu(false);
    }

    /**
     * 显示充值页面
     */
    private void showRecharge(Activity activity, OrderBody order, OnRechargeResultCallbacks callbacks) {
        RechargeFragment fragment = new RechargeFragment();
        fragment.showDialog(activity.getFragmentManager(), RechargeFragment.class.getSimpleName(),
                RechargeFragment.toBundle(order));
        fragment.setOnRechargeResultCallbacks(callbacks);
    }

    /**
     * 显示/关闭悬浮球，点击悬浮球显示菜单
     */
    public void showFloatWindow(boolean isShow) {
        if (!isShow) {
            if (floatWindow != null) floatWindow.remove();
            floatWindow = null;
            return;
        }
        // Nothing is done with no activity or with a ball already visible. Otherwise a window that
        // exists but is not showing is removed first, so a second one is not stacked on it.
        if (activity == null || isShowingFloatWindow()) return;
        showFloatWindow(false);
        View ball = View.inflate(activity, ResHelper.getLayout(activity, "xt_float_window_ball"), null);
        ball.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(true);
            }
        });
        final IFloatWindowProvider window = new FloatWindow.Builder(activity)
                .setContentView(ball)
                .setGravity(Gravity.START | Gravity.CENTER_VERTICAL)
                .setSidePattern(FloatWindow.RESULT_HORIZONTAL)
                .build();
        // 悬浮窗添加到窗口后（创建完成）再显示
        ball.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                window.setVisible(true);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        // floatWindow holds the value create returns, and isShowingFloatWindow checks it to block
        // duplicates.
        floatWindow = window.create();
    }

    public boolean isShowingFloatWindow() {
        return floatWindow != null && floatWindow.isShowing();
    }

    /**
     * 显示/关闭菜单（个人中心）
     */
    public void showMenu(boolean isShow) {
        // Any open menu is dismissed first, so showMenu(true) replaces the menu instead of
        // stacking one. The state-loss variant avoids IllegalStateException after the activity has
        // saved its state.
        if (menuDialog != null) menuDialog.dismissAllowingStateLoss();
        menuDialog = null;
        if (isShow && activity != null) {
            menuDialog = new MenuDialog();
            menuDialog.showDialog(activity.getFragmentManager(), MenuDialog.class.getSimpleName());
        }
    }

    /**
     * 拍照或从相册选择图片
     */
    public void showPicture(OnPictureSelectedCallbacks callbacks) {
        if (activity != null) PictureSelectActivity.start(activity, callbacks);
    }

    /**
     * 菜单：全屏弹框中显示个人中心
     */
    public static class MenuDialog extends BaseDialogFragment {

        /**
         * Static nesting lets the framework recreate this fragment through its no-argument
         * constructor; the layout and style are looked up by name.
         */
        @Override
        protected String getLayoutResName() {
            return "xt_dialog_menu";
        }

        @Override
        protected String dialogStyle() {
            return "XTSDK.ThemeOverlay.FullScreen.AlertDialog";
        }

        @Override
        protected void initView(View view) {
            findViewById(view, "xt_menu_close").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Going through the singleton also clears its menuDialog field, which a plain
                    // dismiss would leave set.
                    XTSDKApi.with().showMenu(false);
                }
            });
            FrameLayout container = findViewById(view, "xt_menu_container");
            getChildFragmentManager().beginTransaction()
                    .replace(container.getId(), new AccountFragment())
                    .commitAllowingStateLoss();
        }

        @Override
        protected void initData() {
        }
    }

    /**
     * 一次充值等待的登录结果：登录成功后显示充值页面；不同意协议、退出游戏或登录失败时回调0（只回调一次），
     * 登录失败后仍在登录弹框中登录成功的，照样显示充值页面
     */
    private class PendingRecharge implements OnAuthCallbacks, OnExitGameCallbacks {

        private final Activity activity;
        private final OrderBody order;
        private final OnRechargeResultCallbacks callbacks;
        /**
         * Guards the single 0 report shared by the failure, privacy-decline and exit-game paths.
         */
        private boolean isReported;

        PendingRecharge(Activity activity, OrderBody order, OnRechargeResultCallbacks callbacks) {
            this.activity = activity;
            this.order = order;
            this.callbacks = callbacks;
        }

        @Override
        public void onSuccess(AuthResult result) {
            // Unregistering first means no later exit-game event can report 0 for an order that is
            // already being shown.
            finish();
            showRecharge(activity, order, callbacks);
        }

        @Override
        public void onFailure(String msg) {
            // Failure alone does not call finish, so this object keeps listening after it has
            // reported.
            if (!isReported) {
                isReported = true;
                callbacks.onResult(0);
            }
        }

        @Override
        public void onDeclinePrivacyAgreement() {
            finish();
            // Leaves both the dispatcher and the pendingRecharge slot first, then reports 0 unless
            // a failure already did.
            onFailure("");
        }

        @Override
        public void onCallback() {
            // Exiting the game is handled the same way as declining the agreement.
            onDeclinePrivacyAgreement();
        }

        private void finish() {
            // The slot is cleared only if it still points here, so an older order finishing late
            // cannot drop a newer one; the casts pick each unregister overload.
            if (pendingRecharge == this) pendingRecharge = null;
            CoreDispatcher.with().unregister((OnAuthCallbacks) this);
            CoreDispatcher.with().unregister((OnExitGameCallbacks) this);
        }
    }
}
