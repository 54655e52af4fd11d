/*
 * Shows the current account's spend orders in pages and lets the user hide a copy-hint banner.
 * ListPager posts to the spend-order endpoint with user_play set to the account uid and reads each
 * page from orderList. onPage converts the raw rows into SpendOrderBean objects for the adapter,
 * replacing the data on page 1 and appending otherwise. initView builds the pager, so it must run
 * before initData loads page 1.
 */
package com.ixtalor.sdk.ui.order;

import android.view.View;
import android.widget.ListView;

import com.ixtalor.paysdk.adapter.OrderListAdapter;
import com.ixtalor.paysdk.bean.SpendOrderBean;
import com.ixtalor.paysdk.view.spring.SpringView;
import com.ixtalor.sdk.ui.account.AccountPageFragment;
import com.ixtalor.sdk.ui.account.ListPager;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.db.AccountManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单：当前小号的消费订单，点击订单号复制
 */
public class OrderListFragment extends AccountPageFragment {

    private ListPager pager;
    private OrderListAdapter adapter;

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_order_list";
    }

    @Override
    protected void initView(View view) {
        initTitleBar(view, null);
        // The close button only sets the hint to GONE; this class saves no flag, so a newly built
        // view shows the hint again.
        final View copyHint = findViewById(view, "xt_rl_cop_hint");
        findViewById(view, "xt_iv_close_cop_hint").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyHint.setVisibility(View.GONE);
            }
        });
        adapter = new OrderListAdapter(getActivity());
        ListView listView = findViewById(view, "xt_recharge_list_view");
        listView.setAdapter(adapter);
        SpringView springView = findViewById(view, "xt_recharge_spinner");
        // The chained put adds user_play to the request parameters, using the uid read once when
        // initView runs.
        pager = new ListPager(getActivity(), springView, HostConstants.getSpendOrder, "orderList", "暂无订单记录") {
            @Override
            protected void onPage(int page, JSONArray rows) {
                List<SpendOrderBean> orders = new ArrayList<>();
                for (int i = 0; i < rows.length(); i++) {
                    orders.add(toOrder(rows.optJSONObject(i)));
                }
                // Page 1 replaces the data, so a refresh does not duplicate orders.
                if (page == 1) {
                    adapter.setData(orders);
                } else {
                    adapter.addData(orders);
                }
            }
        }.put("user_play", AccountManager.with().getUid());
    }

    @Override
    protected void initData() {
        pager.load(1);
    }

    /**
     * Copies the listed fields with opt calls, so missing keys become empty strings or status 0.
     * order_goods becomes a list of name and details entries, empty when the array is absent.
     */
    private SpendOrderBean toOrder(JSONObject json) {
        SpendOrderBean order = new SpendOrderBean();
        order.setOrdernumber(json.optString("ordernumber"));
        order.setGame_name(json.optString("game_name"));
        order.setOrderamount(json.optString("orderamount"));
        order.setStatus(json.optInt("status"));
        order.setCreatetime(json.optString("createtime"));
        order.setPayamount(json.optString("payamount"));
        order.setNickname(json.optString("nickname"));
        List<SpendOrderBean.OrderGoodsBean> goodsList = new ArrayList<>();
        JSONArray goods = json.optJSONArray("order_goods");
        for (int i = 0; goods != null && i < goods.length(); i++) {
            SpendOrderBean.OrderGoodsBean item = new SpendOrderBean.OrderGoodsBean();
            item.setName(goods.optJSONObject(i).optString("name"));
            item.setDetails(goods.optJSONObject(i).optString("details"));
            goodsList.add(item);
        }
        order.setOrder_goods(goodsList);
        return order;
    }
}
