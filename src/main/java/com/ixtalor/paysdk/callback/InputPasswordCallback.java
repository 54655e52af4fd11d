package com.ixtalor.paysdk.callback;

public interface InputPasswordCallback {
    public void inptuPassword(String paymentPwd);
}
