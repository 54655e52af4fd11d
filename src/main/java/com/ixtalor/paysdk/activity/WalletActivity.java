/*
 * Shows the wallet screen by inflating the layout named xt_activity_wallet through the base class
 * lookup; nothing else happens.
 */
package com.ixtalor.paysdk.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ixtalor.paysdk.base.XTBaseActivity;

public class WalletActivity extends XTBaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_wallet"));
    }
}
