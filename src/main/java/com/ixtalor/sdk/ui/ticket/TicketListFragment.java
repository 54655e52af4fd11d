/*
 * Shows the account's tickets under two tabs, vouchers and coupons, by rebuilding one paged list
 * each time the checked tab changes. The tab listener calls showTickets, which inflates a fresh
 * list page into the container and starts a ListPager on getTicketList with sub_type balancepay or
 * couponpay. initData checks the voucher tab, which fires that listener and so loads the first
 * page. listView is reassigned on every tab switch, and adapter is recreated on every first page.
 */
package com.ixtalor.sdk.ui.ticket;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixtalor.paysdk.adapter.PecenterVoucherListAdapter;
import com.ixtalor.paysdk.bean.pay.PcenterVoucherBean;
import com.ixtalor.paysdk.view.spring.SpringView;
import com.ixtalor.sdk.ui.account.AccountPageFragment;
import com.ixtalor.sdk.ui.account.ListPager;
import com.ixtalor.sdk.ui.data.api.HostConstants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的卡券：代金券与优惠券两个标签
 */
public class TicketListFragment extends AccountPageFragment {

    private FrameLayout container;
    private RadioButton tabVoucher;
    /**
     * Reassigned by each showTickets, so onPage fills the list from the latest inflate.
     */
    private ListView listView;
    /**
     * Created on page 1 and only updated on later pages, so page 1 must arrive before any other.
     */
    private PecenterVoucherListAdapter adapter;

    @Override
    protected String getLayoutResName() {
        return "xt_activity_ticket_list";
    }

    @Override
    protected void initView(View view) {
        initTitleBar(view, "我的卡券");
        container = findViewById(view, "xt_ticket_ll");
        tabVoucher = findViewById(view, "xt_ticket_tab_voucher");
        RadioGroup tabGroup = findViewById(view, "xt_ticket_tab_group");
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the voucher tab, which includes the coupon tab, shows
                // coupons.
                showTickets(checkedId == tabVoucher.getId());
            }
        });
    }

    @Override
    protected void initData() {
        // setChecked fires onCheckedChanged, and that is what loads the first list. Without this
        // line the page stays empty.
        tabVoucher.setChecked(true);
    }

    /**
     * 显示代金券（balancepay）或优惠券（couponpay）列表
     */
    private void showTickets(boolean isVoucher) {
        inflatePage(container, "xt_fragment_voucher_list");
        listView = findViewById(container, "xt_voucher_list");
        SpringView springView = findViewById(container, "xt_voucher_spring");
        new ListPager(getActivity(), springView, HostConstants.getTicketList, "list",
                isVoucher ? "暂无可用代金券" : "暂无可用优惠券") {
            @Override
            protected void onPage(int page, JSONArray rows) {
                List<PcenterVoucherBean> tickets = new ArrayList<>();
                // Missing fields take the opt defaults: 0 for id, NaN for money and "" for the
                // strings.
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.optJSONObject(i);
                    PcenterVoucherBean bean = new PcenterVoucherBean();
                    bean.setId(row.optInt("id"));
                    bean.setMoney(row.optDouble("money"));
                    bean.setName(row.optString("name"));
                    bean.setDesc(row.optString("desc"));
                    bean.setContent(row.optString("content"));
                    bean.setExpire(row.optString("expire"));
                    tickets.add(bean);
                }
                // Page 1 builds a new adapter on the current listView. Later pages pass their rows
                // to setData, and whether they are appended or replaced depends on the adapter.
                if (page == 1) {
                    adapter = new PecenterVoucherListAdapter(getActivity(), tickets);
                    listView.setAdapter(adapter);
                } else {
                    adapter.setData(tickets);
                }
            }
        }.put("sub_type", isVoucher ? "balancepay" : "couponpay").load(1);
    }
}
