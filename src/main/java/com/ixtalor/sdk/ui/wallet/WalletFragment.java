/*
 * Shows the wallet page: it inflates its layout and sets the title bar. initData is empty, so
 * nothing is fetched.
 */
package com.ixtalor.sdk.ui.wallet;

import android.view.View;
import android.widget.TextView;

import com.ixtalor.sdk.ui.account.AccountPageFragment;

/**
 * 我的钱包
 */
public class WalletFragment extends AccountPageFragment {

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_wallet";
    }

    @Override
    protected void initView(View view) {
        initTitleBar(view, "我的钱包");
    }

    @Override
    protected void initData() {
    }
}
