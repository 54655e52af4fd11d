/*
 * A single-method hook that is handed one payment password string.
 */
package com.ixtalor.paysdk.callback;

public interface InputPasswordCallback {
    public void inputPassword(String paymentPwd);
}
