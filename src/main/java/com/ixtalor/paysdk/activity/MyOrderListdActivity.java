/*
 * Shows the order list by placing an OrderListFragment into a frame of this activity's layout. The
 * account activity passed in the launching intent is kept so that closeOrderActivity can ask it to
 * hide its frame.
 */
package com.ixtalor.paysdk.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.fragment.OrderListFragment;

public class MyOrderListdActivity extends XTBaseActivity {

    private static final String TAG = "MyOrderListdActivity";
    private FragmentManager manager;
    private AccountActivity accountContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_my_order_list"));
        // Read before the fragment is added; it stays null when the extra is absent, and
        // closeOrderActivity then does nothing.
        accountContext = (AccountActivity) getIntent().getSerializableExtra("accountContext");

        initView();
        initListener();
        initData();
    }

    private void initView() {
        manager = this.getFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        // Uses replace rather than add, so a repeated call still leaves a single fragment in the
        // frame.
        fragmentTransaction.replace(getId("xt_activity_my_order_frame_layout"),new OrderListFragment());
        fragmentTransaction.commit();
    }

    private void initListener() {

    }

    private void initData() {
    }

    public void closeOrderActivity(){
        if (accountContext !=null){
            accountContext.hideFrameLayout();
        }
    }

}
