/*
 * Single-method listener called by CoreDispatcher's exit-game notification.
 */
package com.ixtalor.sdk.open.api;

/**
 * 退出游戏回调
 */
public interface OnExitGameCallbacks {

    void onCallback();
}
