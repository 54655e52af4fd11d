/*
 * Receives an integer code each time CoreDispatcher broadcasts a logout.
 */
package com.ixtalor.sdk.open.api;

/**
 * 退出登录回调
 */
public interface OnLogoutCallbacks {

    void onCallback(int code);
}
