/*
 * Receives the trimmed, non-empty nickname submitted by ChangeNickNameDialog.
 */
package com.ixtalor.paysdk.callback;

public interface ChangeNicknameCallback {
	public void addChangeNicknameCallback(String nickName);
}
