/*
 * Holds one AccountSetSuccessCallback for the whole process behind a lazily created instance.
 * Setting a callback replaces any earlier one, and the getter returns null until one is set.
 */
package com.ixtalor.paysdk.utils;

import com.ixtalor.paysdk.callback.AccountSetSuccessCallback;

public class CallbackUtil {
    private static CallbackUtil callbackUtil;

    public static CallbackUtil getInstance() {
        if (callbackUtil == null) {
            callbackUtil = new CallbackUtil();
        }
        return callbackUtil;
    }

    private AccountSetSuccessCallback successCallback;

    public AccountSetSuccessCallback getSuccessCallback() {
        return successCallback;
    }

    public void setSuccessCallback(AccountSetSuccessCallback successCallback) {
        this.successCallback = successCallback;
    }
}
