/*
 * Runs the real-name page. initData reads the stored account. If it is already verified, the page
 * shows the name and a masked ID number. Otherwise it shows an input step whose submit trims both
 * fields, checks them with RealNameAuthDialog.isLegal and posts name, ID and token. On success,
 * real_name and id_card are stored before the page closes; on failure it closes as well.
 */
package com.ixtalor.sdk.ui.account;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtalor.paysdk.utils.Utils;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.Account;
import com.ixtalor.sdk.ui.realname.RealNameAuthDialog;

import org.xutils.common.util.KeyValue;

import java.util.HashMap;

/**
 * 实名认证：未认证时填写姓名与身份证号，已认证时显示认证信息
 */
public class RealNameAuthFragment extends AccountPageFragment {

    private ViewGroup container;

    @Override
    protected String getLayoutResName() {
        return "xt_activity_verified";
    }

    @Override
    protected void initView(View view) {
        initTitleBar(view, "实名认证");
        container = findViewById(view, "frameLayout_verified");
    }

    @Override
    protected void initData() {
        Account account = AccountManager.with().getAccount();
        // With a null account the page falls through to the input step.
        if (account != null && account.isRealNameAuth()) {
            // The ID number is displayed through getEncryptCode(idCard, 5, 2) rather than as
            // stored.
            inflatePage(container, "xt_fragment_verified_two");
            ((TextView) findViewById(container, "xt_tv_verified_real_name")).setText(account.getRealName());
            ((TextView) findViewById(container, "xt_tv_verified_id_card"))
                    .setText(Utils.getEncryptCode(account.getIdCard(), 5, 2));
            return;
        }
        inflatePage(container, "xt_fragment_verified_first");
        final EditText etRealName = findViewById(container, "xt_et_real_name");
        final EditText etIdCard = findViewById(container, "xt_et_id_card");
        findViewById(container, "xt_tv_next").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verify(TextHelper.getEditText(etRealName).trim(), TextHelper.getEditText(etIdCard).trim());
            }
        });
    }


    private void verify(final String realName, final String idCard) {
        // When isLegal returns false nothing is sent, and this method shows no toast of its own.
        if (RealNameAuthDialog.isLegal(realName, idCard)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("realname", realName);
            params.put("idcard", idCard);
            params.put("token", AccountManager.with().getToken());
            ClientRequest.with().post(HostConstants.userVerified, params, new AccountCallback(getActivity()) {
                @Override
                protected void onResult(Object data) {
                    ToastHelper.show("认证成功");
                    AccountManager.with().modifyAccount(new Runnable() {
                        @Override
                        public void run() {
                            back();
                        }
                    }, new KeyValue("real_name", realName), new KeyValue("id_card", idCard));
                }

                @Override
                protected void onFailure(String msg) {
                    ToastHelper.show("认证失败:" + msg);
                    // A failed check on the server also closes the page.
                    back();
                }
            });
        }
    }
}
