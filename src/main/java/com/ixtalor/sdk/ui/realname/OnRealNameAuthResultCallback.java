/*
 * Declares how the verification flow reports completion, cancellation, and the anti-addiction
 * prompt for a player found to be a minor.
 */
package com.ixtalor.sdk.ui.realname;

/**
 * 实名认证结果
 */
public interface OnRealNameAuthResultCallback {

    /**
     * 认证完成，authState为服务器返回的认证状态
     */
    void onRealNameAuthCompleted(int authState, String pi, String realName, String idCard);

    void onRealNameAuthCancel(boolean isAuth, boolean isVisitors, boolean isOnlineTimeOut);

    /**
     * 认证后为未成年人：显示防沉迷提示
     */
    void showAntiAddictionAlertDialog();
}
