/*
 * Reuses the account login flow for one-tap registration. The account field is prefilled with a
 * generated name, and the request goes to the register URL with the channel id and promote account
 * added. The result is reported as QUICK.
 */
package com.ixtalor.sdk.ui.auth;

import com.ixtalor.sdk.core.channel.ChannelReader;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.db.OptionManager;

import java.util.Map;

/**
 * 一键注册：生成账号，设置密码后注册并登录
 */
public class QuickLoginFragment extends AccountLoginFragment {

    public static QuickLoginFragment getDefault() {
        return new QuickLoginFragment();
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_quick_register";
    }

    @Override
    protected void initData() {
        String time = String.valueOf(System.currentTimeMillis());
        // Takes the six digits before the last digit of the current milliseconds; a time string
        // ending in 1234567 gives "sy123456".
        accountEdit.setText("sy" + time.substring(time.length() - 7, time.length() - 1));
    }

    @Override
    protected AuthType getAuthType() {
        return AuthType.QUICK;
    }

    @Override
    protected String getAuthUrl() {
        return HostConstants.register;
    }

    @Override
    protected Map<String, String> getAuthParams(String account, String password) {
        // Starts from the parent's username and password map and adds the promotion fields.
        Map<String, String> params = super.getAuthParams(account, password);
        params.put("promote_id", ChannelReader.with().getChannel().getChannelId());
        params.put("promote_account", OptionManager.with().getOption().getPromoteAccount());
        return params;
    }
}
