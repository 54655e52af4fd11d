/*
 * A single-method hook handed an account string and a password string.
 */
package com.ixtalor.paysdk.callback;

/**
 * 平台注册
 */
public interface PlatforRegisterCallback {
	public void platforRegister(String account, String password);


}
