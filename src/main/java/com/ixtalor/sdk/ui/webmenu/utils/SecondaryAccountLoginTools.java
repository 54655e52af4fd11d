/*
 * Switches to a sub-account by saving its uid under "secondary_account_uid" in the default
 * preferences, then showing the login dialog again. The uid is saved before the dialog opens.
 */
package com.ixtalor.sdk.ui.webmenu.utils;

import android.app.Activity;

import com.ixtalor.sdk.core.util.PreferencesHelper;
import com.ixtalor.sdk.ui.auth.UserApiProvider;

/**
 * 网页菜单的切换小号：记下要进入的小号，重新走登录流程，取小号列表时直接进入该小号
 */
public class SecondaryAccountLoginTools {

    private static final SecondaryAccountLoginTools INSTANCE = new SecondaryAccountLoginTools();

    public static SecondaryAccountLoginTools getInstance() {
        return INSTANCE;
    }

    public void switchSecondaryAccount(String uid, Activity activity) {
        PreferencesHelper.getDefault().put("secondary_account_uid", uid);
        new UserApiProvider(activity).showAuthDialog();
    }
}
