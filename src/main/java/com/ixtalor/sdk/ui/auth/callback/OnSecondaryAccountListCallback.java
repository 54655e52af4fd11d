/*
 * Receives the three actions offered by the secondary account list dialog.
 */
package com.ixtalor.sdk.ui.auth.callback;

/**
 * 小号列表弹框的操作
 */
public interface OnSecondaryAccountListCallback {

    void onSwitcherAccount();

    void onAddSecondaryAccount();

    void onLoginSecondaryAccount(String uid);
}
