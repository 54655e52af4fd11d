/*
 * Shows the logged-in player's spending orders as a paged list with pull-to-refresh and load-more,
 * and opens an order's detail fragment when a row is tapped. onCreateView builds the views, wires
 * the listeners and posts the first page request. Refresh goes through initData and load-more
 * through loadMore, and both post to the same endpoint. getOrderCallback tells the two replies
 * apart by their tag: a first-page reply replaces the list, a load-more reply appends to it. The
 * page counter, the row list and the adapter are shared across these calls and must stay in step.
 */
package com.ixtalor.paysdk.fragment;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixtalor.paysdk.activity.MyOrderListdActivity;
import com.ixtalor.paysdk.adapter.OrderListAdapter;
import com.ixtalor.paysdk.base.XTBaseFragment;
import com.ixtalor.paysdk.bean.SpendOrderBean;
import com.ixtalor.paysdk.bean.model.LoginSubUserModel;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.ConfigUtils;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;
import com.ixtalor.paysdk.utils.Utils;
import com.ixtalor.paysdk.view.spring.SimpleFooter;
import com.ixtalor.paysdk.view.spring.SimpleHeader;
import com.ixtalor.paysdk.view.spring.SpringView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Host activity must be MyOrderListdActivity, because the back button casts getActivity() to it.
 * Its layout must also contain the frame that order details are swapped into.
 */
public class OrderListFragment extends XTBaseFragment {
    private static final String TAG = "OrderListFragment";
    private Context mContext;
    private LinearLayout llBack;
    private SpringView springView;
    private ListView listView;
    //当前页
    private int page = 1;
    /**
     * Holds the same orders, in the same order, as the adapter, so a clicked list position can be
     * used directly as an index here to find the order number.
     */
    private List<SpendOrderBean> spendOrderList = new ArrayList<>();
    private FragmentManager manager;
    private OrderListAdapter spendOrderAdapter;
    private ConfigUtils mConfigUtils;
    private ImageView iv_close_cop_hint;
    private RelativeLayout rl_cop_hint;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout("xt_fragment_order_list"), container, false);
        mContext = getActivity();
        mConfigUtils = new ConfigUtils(mContext);
        // Views must be looked up before the listeners and the first request, because both
        // dereference these fields.
        initView(view);
        initListener();
        initData();
        return view;
    }

    private void initView(View view) {
        llBack = view.findViewById(getId("ll_back"));
        springView = view.findViewById(getId("xt_recharge_spinner"));
        listView = view.findViewById(getId("xt_recharge_list_view"));
        iv_close_cop_hint = view.findViewById(getId("xt_iv_close_cop_hint"));
        rl_cop_hint = view.findViewById(getId("xt_rl_cop_hint"));
        // SpringView drives both gestures: pulling the header calls onRefresh, and pulling the
        // footer calls onLoadmore on onFreshListener.
        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(onFreshListener);
        springView.setHeader(new SimpleHeader(mContext));
        springView.setFooter(new SimpleFooter(mContext));
        spendOrderAdapter = new OrderListAdapter(mContext);
        listView.setAdapter(spendOrderAdapter);

        // Kept so a row click can swap the detail fragment into the host activity's frame.
        manager = getFragmentManager();

        // The stored value is the year-month-day of the day the hint was closed. The hint stays
        // hidden only when that equals today's date, so closing it today hides it until the date
        // changes. An empty value means it was never closed, and the hint is shown.
        String hintClosedDate = mConfigUtils.getString("order_cop_hint", "");
        if (TextUtils.isEmpty(hintClosedDate)){
            rl_cop_hint.setVisibility(View.VISIBLE);
        }else {
            String ymd = Utils.getDataYMD(System.currentTimeMillis());
            if (hintClosedDate.equals(ymd)){
                rl_cop_hint.setVisibility(View.GONE);
            }else {
                rl_cop_hint.setVisibility(View.VISIBLE);
            }
        }

    }

    private void initListener() {

        iv_close_cop_hint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records today's date so initView keeps the hint hidden for the rest of this day.
                mConfigUtils.put("order_cop_hint",Utils.getDataYMD(System.currentTimeMillis()));
                rl_cop_hint.setVisibility(View.GONE);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (spendOrderList != null) {
                    // Example: a first page of 10 orders plus a load-more of 5 gives 15 entries,
                    // and position 12 picks the third order from the second page.
                    String ordernumber = spendOrderList.get(position).getOrdernumber();
                    LogUtils.i(TAG, ordernumber);
                    FragmentTransaction fragmentTransaction = manager.beginTransaction();
                    // Replaces, rather than adds, the content of the activity's order frame, so
                    // this list is swapped out. No back-stack entry is added.
                    fragmentTransaction.replace(getId("xt_activity_my_order_frame_layout"), new OrderInforFragment(ordernumber));
                    //提交事务
                    fragmentTransaction.commit();
                } else {
                    LogUtils.e(TAG, "error:spendOrderList is null!");
                }
            }
        });
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is left to the host activity.
                MyOrderListdActivity myOrderListdActivity = (MyOrderListdActivity) getActivity();

                myOrderListdActivity.closeOrderActivity();
            }
        });
    }

    private void initData() {
        // A refresh always restarts from the first page, so a later load-more asks for page 2.
        page = 1;
        LoginUserModel loginUserInfo = LoginUserModel.getInstance();
        LoginSubUserModel loginSubUserModel = LoginSubUserModel.getInstance();
        // Both a non-empty token and a non-empty sub-user uid are required; otherwise no request
        // is sent and a log-in prompt is shown.
        if (loginUserInfo != null && !TextUtils.isEmpty(loginUserInfo.getToken()) && loginSubUserModel != null && !android.text.TextUtils.isEmpty(loginSubUserModel.getUid())) {
            Map<String, String> map = new HashMap<>();
            map.put("token", loginUserInfo.getToken());
            map.put("page", "" + page);
            map.put("user_play", loginSubUserModel.getUid());
            // This tag routes the reply to the replace-list branch of getOrderCallback.
            HttpCom.POST(NetRequestURL.getSpendOrder, getOrderCallback, map, "getSpendOrder");
        } else {
            ToastUtil.show(mContext, "请先登录");
        }
    }

    private void loadMore() {
        // Page is advanced before the request; the callback steps it back on failure, cancellation
        // or a non-1 code, so the next load-more retries the same page.
        page++;
        //      获取更多
        LoginUserModel loginUserInfo = LoginUserModel.getInstance();
        LoginSubUserModel loginSubUserModel = LoginSubUserModel.getInstance();
        if (loginUserInfo != null && !TextUtils.isEmpty(loginUserInfo.getToken()) && loginSubUserModel != null && !android.text.TextUtils.isEmpty(loginSubUserModel.getUid())) {
            Map<String, String> map = new HashMap<>();
            map.put("token", loginUserInfo.getToken());
            map.put("page", "" + page);
            map.put("user_play", loginSubUserModel.getUid());
            // This tag routes the reply to the append branch of getOrderCallback.
            HttpCom.POST(NetRequestURL.getSpendOrder, getOrderCallback, map, "getSpendOrderLoadMore");
        } else {
            ToastUtil.show(mContext, "请先登录");
        }
    }

    /**
     * Bridges SpringView gestures to the two request paths.
     */
    SpringView.OnFreshListener onFreshListener = new SpringView.OnFreshListener() {
        @Override
        public void onRefresh() {
            initData();
        }

        @Override
        public void onLoadmore() {
            loadMore();
        }
    };

//获取玩家消费记录

    NetWorkCallback getOrderCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String response, String tag) {
            // Stops the refresh or load-more animation first, so it ends whatever the parse
            // outcome is.
            springView.onFinishFreshAndLoad();
            LogUtils.i(TAG, "订单列表数据：" + response);
            // One callback serves both requests, and the tag chooses whether the rows replace the
            // list or are appended to it.
            if (tag.equals("getSpendOrder")) {
                //  请求完成
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    // A code of 1 marks success; any other code shows the server's msg text
                    // instead.
                    if (code == 1) {
                        JSONObject jsonObjectData = jsonObject.optJSONObject("data");
                        JSONArray orderList = jsonObjectData.optJSONArray("orderList");
                        if (orderList != null && orderList.length() > 0) {
//                        有数据
                           List<SpendOrderBean> spendOrderBeanList = new ArrayList<>();
                            // The old rows are dropped only when the new page has data. An empty
                            // first page leaves the previous list and adapter untouched and only
                            // shows a toast.
                            spendOrderList.clear();
                            for (int i = 0; i < orderList.length(); i++) {
                                JSONObject jsonObjectOrder = orderList.optJSONObject(i);
                                SpendOrderBean spendOrderBean = new SpendOrderBean();
                                spendOrderBean.setOrdernumber(jsonObjectOrder.optString("ordernumber"));
                                spendOrderBean.setGame_name(jsonObjectOrder.optString("game_name"));
                                spendOrderBean.setOrderamount(jsonObjectOrder.optString("orderamount"));
                                spendOrderBean.setStatus(jsonObjectOrder.optInt("status"));
                                spendOrderBean.setCreatetime(jsonObjectOrder.optString("createtime"));
                                spendOrderBean.setPayamount(jsonObjectOrder.optString("payamount"));
                                spendOrderBean.setNickname(jsonObjectOrder.optString("nickname"));
                                // order_goods is optional; when it is absent or empty, the order
                                // keeps whatever goods list SpendOrderBean starts with.
                                JSONArray order_goods = jsonObjectOrder.optJSONArray("order_goods");
                                if (order_goods != null&&order_goods.length()>0){
                                    List<SpendOrderBean.OrderGoodsBean> orderGoodsBeanList = new ArrayList<>();
                                    for (int j = 0;j<order_goods.length();j++){
                                        SpendOrderBean.OrderGoodsBean bean = new SpendOrderBean.OrderGoodsBean();
                                        bean.setName(order_goods.optJSONObject(j).optString("name"));
                                        bean.setDetails(order_goods.optJSONObject(j).optString("details"));
                                        orderGoodsBeanList.add(bean);
                                    }
                                    spendOrderBean.setOrder_goods(orderGoodsBeanList);
                                }
                                spendOrderBeanList.add(spendOrderBean);
                                spendOrderList.add(spendOrderBean);
                            }
                            // setData replaces the adapter's rows with this page, matching the
                            // cleared and refilled spendOrderList.
                            spendOrderAdapter.setData(spendOrderBeanList);
                        } else {
                            ToastUtil.show(mContext, "暂无订单记录");
                        }
                    } else {
                        ToastUtil.show(mContext, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, tag + ":订单数据解析异常");
                }
            }
            //  请求更多订单数据
            if (tag.equals("getSpendOrderLoadMore")) {
                //  请求完成
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    if (code == 1) {
                        JSONObject jsonObjectData = jsonObject.optJSONObject("data");
                        JSONArray orderList = jsonObjectData.optJSONArray("orderList");
                        if (orderList != null && orderList.length() > 0) {
//                        有数据
                            List<SpendOrderBean> spendOrderBeanList = new ArrayList<>();
                            for (int i = 0; i < orderList.length(); i++) {
                                JSONObject jsonObjectOrder = orderList.optJSONObject(i);
                                SpendOrderBean spendOrderBean = new SpendOrderBean();
                                spendOrderBean.setOrdernumber(jsonObjectOrder.optString("ordernumber"));
                                spendOrderBean.setGame_name(jsonObjectOrder.optString("game_name"));
                                spendOrderBean.setOrderamount(jsonObjectOrder.optString("orderamount"));
                                spendOrderBean.setStatus(jsonObjectOrder.optInt("status"));
                                spendOrderBean.setCreatetime(jsonObjectOrder.optString("createtime"));
                                spendOrderBean.setPayamount(jsonObjectOrder.optString("payamount"));
                                spendOrderBean.setNickname(jsonObjectOrder.optString("nickname"));
                                JSONArray order_goods = jsonObjectOrder.optJSONArray("order_goods");
                                if (order_goods != null&&order_goods.length()>0){
                                    List<SpendOrderBean.OrderGoodsBean> orderGoodsBeanList = new ArrayList<>();
                                    for (int j = 0;j<order_goods.length();j++){
                                        SpendOrderBean.OrderGoodsBean bean = new SpendOrderBean.OrderGoodsBean();
                                        bean.setName(order_goods.optJSONObject(j).optString("name"));
                                        bean.setDetails(order_goods.optJSONObject(j).optString("details"));
                                        orderGoodsBeanList.add(bean);
                                    }
                                    spendOrderBean.setOrder_goods(orderGoodsBeanList);
                                }
                                spendOrderBeanList.add(spendOrderBean);
                                spendOrderList.add(spendOrderBean);
                            }
                            // addData appends to the adapter just as spendOrderList was appended
                            // to, keeping positions aligned for row clicks.
                            spendOrderAdapter.addData(spendOrderBeanList);
                        } else {
                            // An empty page means no more orders; page is not stepped back here.
                            ToastUtil.show(mContext, "已经到底部了");
                        }
                    } else {
                        // Steps back the increment from loadMore, because the page was not
                        // accepted.
                        page--;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, tag + ":更多订单数据解析异常");
                }
            }
        }

        @Override
        public void onFailure(String error, String tag) {
            springView.onFinishFreshAndLoad();
            // Only a load-more advanced page, so only that tag is rolled back; a failed refresh
            // keeps page at 1.
            if (tag.equals("getSpendOrderLoadMore")) page--;
            LogUtils.i(TAG, tag + "--->onFailure" + error);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            springView.onFinishFreshAndLoad();
            if (tag.equals("getSpendOrderLoadMore")) page--;
            LogUtils.i(TAG, "onCancelled:");
        }
    };

}
