/*
 * A single-method hook handed a phone string and a code string.
 */
package com.ixtalor.paysdk.callback;

/**
 * 验证验证码
 */
public interface CheckVerificationCodeCallback {
	public void checkCodeCallback(String phone, String code);

}
