/*
 * Singleton event hub. Callers register listeners for login results, logout and game exit, and
 * each notify method calls every current listener in registration order. The sets are
 * copy-on-write, so a listener may unregister itself while a notify loop runs, as PendingRecharge
 * does, and a listener registered twice is called once. Separately, checkRealNameAuthStatus opens
 * a real-name dialog when the configuration requires one and stores the completed identity as the
 * latest real-name result.
 */
package com.ixtalor.sdk.open.api.core;

import android.app.Activity;

import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.open.api.OnAuthCallbacks;
import com.ixtalor.sdk.open.api.OnExitGameCallbacks;
import com.ixtalor.sdk.open.api.OnLogoutCallbacks;
import com.ixtalor.sdk.open.data.AuthResult;
import com.ixtalor.sdk.ui.addiction.AntiAddictionProvider;
import com.ixtalor.sdk.ui.data.model.SdkConfiguration;
import com.ixtalor.sdk.ui.realname.IRealNameAuthProvider;
import com.ixtalor.sdk.ui.realname.OnRealNameAuthResultCallback;
import com.ixtalor.sdk.ui.realname.RealNameAuthProvider;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * SDK事件分发：登录、退出登录、退出游戏
 */
public class CoreDispatcher {

    private static volatile CoreDispatcher dispatcher;

    /**
     * Each loop works on a snapshot taken when it starts, so listeners added or removed during a
     * notify take effect from the next one.
     */
    private final Set<OnAuthCallbacks> authCallbacks = new CopyOnWriteArraySet<>();
    private final Set<OnLogoutCallbacks> logoutCallbacks = new CopyOnWriteArraySet<>();
    private final Set<OnExitGameCallbacks> exitGameCallbacks = new CopyOnWriteArraySet<>();

    /**
     * volatile, so a result stored from a dialog callback is visible to other threads.
     */
    private volatile AuthResult realNameAuthResult;

    public static CoreDispatcher with() {
        if (dispatcher == null) {
            synchronized (CoreDispatcher.class) {
                if (dispatcher == null) {
                    dispatcher = new CoreDispatcher();
                }
            }
        }
        return dispatcher;
    }

    public void register(OnAuthCallbacks callbacks) {
        // null is ignored, so the notify loops need no null check.
        if (callbacks != null) authCallbacks.add(callbacks);
    }

    public void unregister(OnAuthCallbacks callbacks) {
        authCallbacks.remove(callbacks);
    }

    public void register(OnLogoutCallbacks callbacks) {
        if (callbacks != null) logoutCallbacks.add(callbacks);
    }

    public void register(OnExitGameCallbacks callbacks) {
        if (callbacks != null) exitGameCallbacks.add(callbacks);
    }

    public void unregister(OnExitGameCallbacks callbacks) {
        exitGameCallbacks.remove(callbacks);
    }

    public void notifyLoginSuccess(AuthResult result) {
        for (OnAuthCallbacks callbacks : authCallbacks) {
            callbacks.onSuccess(result);
        }
    }

    /**
     * 登录失败：提示原因并通知
     */
    public void notifyLoginFailure(String msg) {
        // The toast is skipped for a null or empty message, but every listener still receives it.
        ToastHelper.show(msg);
        for (OnAuthCallbacks callbacks : authCallbacks) {
            callbacks.onFailure(msg);
        }
    }

    public void notifyDeclinePrivacyAgreement() {
        for (OnAuthCallbacks callbacks : authCallbacks) {
            callbacks.onDeclinePrivacyAgreement();
        }
    }

    public void notifyLogout(int code) {
        for (OnLogoutCallbacks callbacks : logoutCallbacks) {
            callbacks.onCallback(code);
        }
    }

    public void notifyOnExitGameCallbacks() {
        for (OnExitGameCallbacks callbacks : exitGameCallbacks) {
            callbacks.onCallback();
        }
    }

    /**
     * 进入游戏后检查实名认证状态：需要实名而未实名时显示实名认证弹框
     */
    public void checkRealNameAuthStatus(final Activity activity, final AuthResult result, SdkConfiguration configuration) {
        // Returns when the status is 0 or an id card is already present; for example, status 1
        // with an empty id card goes on to show the dialog.
        if (configuration.getIdCardStatus() == 0 || TextHelper.isNotEmpty(configuration.getIdCard())) {
            return;
        }
        IRealNameAuthProvider provider = new RealNameAuthProvider();
        provider.setOnRealNameAuthResultCallback(new OnRealNameAuthResultCallback() {
            @Override
            public void onRealNameAuthCompleted(int authState, String pi, String realName, String idCard) {
                // The AuthResult passed in is updated in place before it is stored, so any other
                // holder of that object sees the identity too.
                result.setIdCard(idCard);
                result.setRealName(realName);
                setRealNameAuthResult(result);
            }

            @Override
            public void onRealNameAuthCancel(boolean isAuth, boolean isVisitors, boolean isOnlineTimeOut) {
            }

            @Override
            public void showAntiAddictionAlertDialog() {
                new AntiAddictionProvider().showAntiAddictionAlertDialog(activity, true, false);
            }
        });
        provider.showRealNameAuthDialog(activity, true);
    }

    public void setRealNameAuthResult(AuthResult result) {
        this.realNameAuthResult = result;
    }
}
