/*
 * Two-outcome listener: success, or failure with a message.
 */
package com.ixtalor.sdk.open.api;

/**
 * 角色信息上报回调
 */
public interface OnUserPlayerCharactersCallbacks {

    void onSuccess();

    void onFailure(String msg);
}
