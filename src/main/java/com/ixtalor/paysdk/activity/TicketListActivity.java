/*
 * Shows two ticket lists, vouchers and coupons, in one container and switches between them with
 * tabs. onCreate binds the views and then calls initView. initView wires the back button to the
 * hosting AccountActivity, adds the voucher list as the first page through setNumberPages, and
 * then listens to the tab group to swap fragments. Each tab switch replaces whatever the container
 * holds, and each tab reuses its cached fragment once that fragment has been created.
 */
package com.ixtalor.paysdk.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.fragment.CouponListFragment;
import com.ixtalor.paysdk.fragment.VoucherListFragment;

public class TicketListActivity extends XTBaseActivity {
    private RadioButton xt_ticket_tab_voucher;
    private RadioButton xt_ticket_tab_coupon;
    private RadioGroup xt_ticket_tab_group;
    private FragmentTransaction transaction;

    private VoucherListFragment voucherListFragment = null;
    private CouponListFragment couponListFragment = null;
    private FragmentManager manager;
    private LinearLayout ll_back;
    private TextView xt_tv_title;
    private Context mContext;
    public AccountActivity accountContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must be bound before initView runs, because initView sets text and listeners
        // on them.
        setContentView(getLayout("xt_activity_ticket_list"));
        mContext = this;
        xt_ticket_tab_voucher = findViewById(getId("xt_ticket_tab_voucher"));
        xt_ticket_tab_coupon = findViewById(getId("xt_ticket_tab_coupon"));
        xt_ticket_tab_group = findViewById(getId("xt_ticket_tab_group"));
        ll_back = findViewById(getId("ll_back"));
        xt_tv_title = findViewById(getId("xt_tv_title"));

        initView();
    }

    private void initView() {
        // The host AccountActivity arrives as a serializable intent extra, and the back button
        // calls its hideFrameLayout instead of finishing this activity.
        accountContext = (AccountActivity) getIntent().getSerializableExtra("accountContext");
        xt_tv_title.setText("我的卡券");
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountContext.hideFrameLayout();
            }
        });

        /**
         * 先设置默认选项,显示代金券
         */
        xt_ticket_tab_voucher.setChecked(true);
        //默认添加到首页显示
        manager = getFragmentManager();
        // The voucher tab is checked before the listener below is attached, so checking it starts
        // no transaction; this call adds the first voucher page instead, unless the page was
        // restored with the screen. The manager must be assigned before this call, since
        // setNumberPages uses it.
        if (manager.findFragmentById(getId("xt_ticket_ll")) == null) setNumberPages(0);
        xt_ticket_tab_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // A VoucherListFragment is built only the first time this tab is chosen, and later
                // selections replace the container with that same instance. The page added by
                // setNumberPages is a separate instance, and the first replace removes it.
                if (checkedId == getId("xt_ticket_tab_voucher")) {
                    if (voucherListFragment == null) {
                        voucherListFragment = new VoucherListFragment();
                    }
                    transaction = manager.beginTransaction();
                    transaction.replace(getId("xt_ticket_ll"), voucherListFragment);
                    transaction.commit();
                }
                if (checkedId == getId("xt_ticket_tab_coupon")) {
                    if (couponListFragment == null) {
                        couponListFragment = new CouponListFragment();
                    }
                    transaction = manager.beginTransaction();
                    transaction.replace(getId("xt_ticket_ll"), couponListFragment);
                    transaction.commit();
                }
            }
        });
    }

    /**
     * Hides the soft keyboard, then adds a new page to the container: 0 adds a voucher list, 1
     * adds a coupon list, and any other number commits an empty transaction. It uses add rather
     * than replace, so each call puts another fragment on top of any already there.
     */
    public void setNumberPages(int num) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        FragmentTransaction transaction = manager.beginTransaction();
        switch (num) {
            case 0:
                transaction.add(getId("xt_ticket_ll"), new VoucherListFragment());
                break;
            case 1:
                transaction.add(getId("xt_ticket_ll"), new CouponListFragment());
                break;
        }
        transaction.commit();
    }
}
