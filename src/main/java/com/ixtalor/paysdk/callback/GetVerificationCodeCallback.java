/*
 * A hook handed phone, type and area-code strings plus a TextView passed through unchanged.
 */
package com.ixtalor.paysdk.callback;

import android.widget.TextView;

/**
 * 获取验证码
 */
public interface GetVerificationCodeCallback {
	public void verificationCodeCallback(String phone, String type, TextView tvCountdown ,String areaCode);

}
