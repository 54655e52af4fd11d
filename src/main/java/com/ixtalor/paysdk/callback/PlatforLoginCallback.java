/*
 * A hook handed an account and password string plus a boolean flag.
 */
package com.ixtalor.paysdk.callback;

/**
 * 手机登录 or 平台登录
 */
public interface PlatforLoginCallback {
	public void platformLogin(String account, String password, boolean isLogin);


}
