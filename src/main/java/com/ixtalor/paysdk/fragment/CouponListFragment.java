/*
 * Shows the logged-in user's coupons in a pull-to-refresh list, fetched one page at a time from
 * the ticket-list endpoint with sub_type "couponpay". Pulling down calls initData, which resets
 * page to 1 and posts with tag "initCouponList". Pulling up calls loadMore, which advances page
 * and posts with tag "moreCouponList". Responses come back through the NetWorkCallback methods,
 * which use the tag to decide whether to replace or extend couponList, and to step page back when
 * a load-more does not succeed.
 */
package com.ixtalor.paysdk.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixtalor.paysdk.adapter.PecenterCouponListAdapter;
import com.ixtalor.paysdk.base.XTBaseFragment;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.bean.pay.PcenterCouponBean;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;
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

public class CouponListFragment extends XTBaseFragment implements NetWorkCallback {
    private static String TAG = "CouponListFragment";
    private SpringView xt_coupon_spring;
    private ListView xt_coupon_list;
    private List<PcenterCouponBean> couponList;
    private PecenterCouponListAdapter couponListAdapter;
    /**
     * 1-based number of the last page requested; loadMore raises it before sending, so it names
     * the page in flight.
     */
    private int page = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout("xt_fragment_coupon_list"), container, false);
        // Views are bound before the first request, so xt_coupon_spring and xt_coupon_list are set
        // when a callback arrives.
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        xt_coupon_spring = view.findViewById(getId("xt_coupon_spring"));
        xt_coupon_list = view.findViewById(getId("xt_coupon_list"));
        xt_coupon_spring.setType(SpringView.Type.FOLLOW);
        xt_coupon_spring.setListener(onFreshListener);
        xt_coupon_spring.setHeader(new SimpleHeader(getActivity()));
        xt_coupon_spring.setFooter(new SimpleFooter(getActivity()));
    }
    private void initData() {
        // Restarts from the first page even after several load-mores, so a refresh replaces rather
        // than extends.
        page=1;
        LoginUserModel userInfo = LoginUserModel.getInstance();
        // With no user or an empty token, no request is sent and a login prompt toast is shown
        // instead.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getToken())) {
            Map<String, String> map = new HashMap<>();
            map.put("token", userInfo.getToken());
            map.put("sub_type", "couponpay");
            map.put("page", page+"");
            HttpCom.POST(NetRequestURL.getTicketList, this, map, "initCouponList");
        } else {
            ToastUtil.show(getActivity(), "请先登录");
        }
    }
    private void loadMore() {
        // Advanced before the request is built, e.g. after page 1 has loaded, this sends page=2.
        page++;
        LoginUserModel userInfo = LoginUserModel.getInstance();
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getToken())) {
            Map<String, String> map = new HashMap<>();
            map.put("token", userInfo.getToken());
            map.put("sub_type", "couponpay");
            map.put("page", page+"");
            HttpCom.POST(NetRequestURL.getTicketList, this, map, "moreCouponList");
        } else {
            ToastUtil.show(getActivity(), "请先登录");
        }
    }
    /**
     * Bound to the SpringView in initView: pull-down refreshes, pull-up loads the next page.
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


    @Override
    public void onSuccess(String response, String tag) {
        // Stops the refresh/load indicator first, so it ends even when the code is not 1 or
        // parsing throws.
        xt_coupon_spring.onFinishFreshAndLoad();
        if (tag.equals("initCouponList")){

        }
        try {
            JSONObject object = new JSONObject(response);
            // Only code 1 counts as success; optInt yields 0 when "code" is absent, which takes
            // the error branch.
            if (object.optInt("code") == 1) {
                JSONObject data = object.optJSONObject("data");
                JSONArray list = data.optJSONArray("list");
                String total = data.optString("total");
                LogUtils.e(TAG, "优惠券总数total:"+total);
                if (list != null && list.length() > 0){
                    // a further page is appended to the coupons already shown
                    if (!tag.equals("moreCouponList") || couponList == null) {
                        // A fresh list is made for a refresh, or for a load-more when nothing has
                        // been loaded yet. For example, a refresh replaces 10 shown coupons with
                        // the new first page, while a load-more adds page 2's items after them.
                        couponList = new ArrayList<>();
                    }
                    for (int i = 0; i < list.length(); i++) {
                        PcenterCouponBean couponBean = new PcenterCouponBean();
                        JSONObject jsonObject = list.optJSONObject(i);
                        couponBean.setExpire(jsonObject.optString("expire"));
                        // Missing fields fall back to the opt defaults: "" for strings, NaN for
                        // money, 0 for id.
                        couponBean.setMoney(jsonObject.optDouble("money"));
                        couponBean.setName(jsonObject.optString("name"));
                        couponBean.setDesc(jsonObject.optString("desc"));
                        couponBean.setContent(jsonObject.optString("content"));
                       int  id = jsonObject.optInt("id");
                        couponBean.setId(id);
                        couponList.add(couponBean);
                    }
                    // A new adapter over the whole accumulated list is set on each successful
                    // page.
                    couponListAdapter = new PecenterCouponListAdapter(getActivity(), couponList);
                    xt_coupon_list.setAdapter(couponListAdapter);

                }else {
                    ToastUtil.show(getActivity(), "暂无可用优惠券");
                }
            }else {
                // Undoes loadMore's increment so the next pull-up asks for the same page again.
                // For example, if page 3 fails, page goes back to 2 and the retry requests 3.
                if (tag.equals("moreCouponList")) page--;
                ToastUtil.show(getActivity(), object.optString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e(TAG, tag + ":数据解析异常");
        }
    }

    @Override
    public void onFailure(String error, String tag) {
        xt_coupon_spring.onFinishFreshAndLoad();
        // Same rollback after a network failure; a refresh needs none because initData resets
        // page.
        if (tag.equals("moreCouponList")) page--;
        LogUtils.e(TAG, tag + "--->:" + error);
    }

    @Override
    public void onCancelled(Callback.CancelledException e, String tag) {
        xt_coupon_spring.onFinishFreshAndLoad();
        // A cancelled load-more also gives back its page number.
        if (tag.equals("moreCouponList")) page--;
        LogUtils.e(TAG, ":取消网络请求");
    }
}
