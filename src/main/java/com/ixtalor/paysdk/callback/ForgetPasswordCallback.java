/*
 * A hook handed a phone, two password entries, a verify phone and an area code.
 */
package com.ixtalor.paysdk.callback;

/**
 * 忘记密码
 */
public interface ForgetPasswordCallback {
	public void forgetPassword(String phone,String newPsw,String againPsw,String verifyPhone,String areaCode);

}
