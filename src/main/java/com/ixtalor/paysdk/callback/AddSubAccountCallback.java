/*
 * Receives the trimmed, non-empty nickname submitted by AddSubAccountDialog.
 */
package com.ixtalor.paysdk.callback;

public interface AddSubAccountCallback {
	public void addSubAccountCallback(String nickName);
}
