/*
 * Its name() is saved as the auth mode, so renaming a constant changes the stored values.
 */
package com.ixtalor.sdk.ui.auth;

/**
 * 登录方式，前三种的顺序与登录弹框的标签顺序一致
 */
public enum AuthType {
    MOBILE, ACCOUNT, QUICK, APP_AUTH
}
