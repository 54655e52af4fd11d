/*
 * Declares a real-name verification flow: register a result callback, set the visitor and
 * online-timeout flags through chainable setters, then show the dialog for an activity.
 */
package com.ixtalor.sdk.ui.realname;

import android.app.Activity;

/**
 * 实名认证
 */
public interface IRealNameAuthProvider {

    void setOnRealNameAuthResultCallback(OnRealNameAuthResultCallback callback);

    /**
     * 是否游客（未实名）
     */
    IRealNameAuthProvider setVisitors(boolean isVisitors);

    /**
     * Returns the provider so the flag setters can be chained before showRealNameAuthDialog.
     */
    IRealNameAuthProvider setOnlineTimeOut(boolean isOnlineTimeOut);

    /**
     * 显示实名认证弹框，isForce为true时不能返回
     */
    void showRealNameAuthDialog(Activity activity, boolean isForce);
}
