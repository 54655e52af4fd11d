/*
 * Shows the user's "balancepay" vouchers as a paged list inside a SpringView that supports
 * pull-to-refresh and load-more. A refresh calls initData, which resets page to 1 and requests the
 * tag "initVoucherList". Load-more calls loadMore, which advances page and requests
 * "moreVoucherList". The fragment is its own network callback and branches on the tag. The first
 * page replaces voucherList and later pages are appended to it, with a new adapter set each time.
 * When a load-more fails, is cancelled or returns a code other than 1, page is stepped back so the
 * next pull asks for the same page again.
 */
package com.ixtalor.paysdk.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixtalor.paysdk.adapter.PecenterVoucherListAdapter;
import com.ixtalor.paysdk.base.XTBaseFragment;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.bean.pay.PcenterVoucherBean;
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

/**
 * Implements NetWorkCallback so each request can pass this as its callback.
 */
public class VoucherListFragment extends XTBaseFragment implements NetWorkCallback {

    private static String TAG = "VoucherListFragment";

    private ListView xt_voucher_list;

    private SpringView xt_voucher_spring;

    /**
     * Vouchers from every page loaded so far. A successful first-page load replaces it, and later
     * pages append to it.
     */
    private List<PcenterVoucherBean> voucherList;

    /**
     * Rebuilt around voucherList after every successful non-empty page.
     */
    private PecenterVoucherListAdapter voucherListAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout("xt_fragment_voucher_list"), container, false);

        initView(view);
        initData();

        return view;
    }

    private void initView(View view) {
        xt_voucher_spring = view.findViewById(getId("xt_voucher_spring"));
        xt_voucher_list = view.findViewById(getId("xt_voucher_list"));

        xt_voucher_spring.setType(SpringView.Type.FOLLOW);
        // Sends pull-down to initData and pull-up to loadMore through onFreshListener.
        xt_voucher_spring.setListener(onFreshListener);
        xt_voucher_spring.setHeader(new SimpleHeader(getActivity()));
        xt_voucher_spring.setFooter(new SimpleFooter(getActivity()));
    }

    /**
     * Number of the page last requested, starting at 1. For example, at page 2 a load-more asks
     * for 3. If that fails, page drops back to 2, and the next pull asks for 3 again.
     */
    private int page = 1;

    private void initData() {

        // Resetting to 1 makes a refresh start over even after several pages have loaded.
        page = 1;

        LoginUserModel userInfo = LoginUserModel.getInstance();
        // Without a user model or a non-empty token, no request is sent and only the login prompt
        // is shown.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getToken())) {

            Map<String, String> maps = new HashMap<>();
            maps.put("token", userInfo.getToken());
            maps.put("sub_type", "balancepay");
            maps.put("page", page + "");
            HttpCom.POST(NetRequestURL.getTicketList, this, maps, "initVoucherList");

        } else {
            ToastUtil.show(getActivity(), "请先登录");
        }
    }

    private void loadMore() {

        // The page is advanced before the request so the server receives the next page number. The
        // callbacks undo this when the load does not succeed.
        page++;

        LoginUserModel userInfo = LoginUserModel.getInstance();
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getToken())) {

            Map<String, String> maps = new HashMap<>();
            maps.put("token", userInfo.getToken());
            maps.put("sub_type", "balancepay");
            maps.put("page", page + "");
            // The "moreVoucherList" tag tells onSuccess to append instead of replace.
            HttpCom.POST(NetRequestURL.getTicketList, this, maps, "moreVoucherList");

        } else {
            ToastUtil.show(getActivity(), "请先登录");
        }
    }

    /**
     * Bridges SpringView gestures to the two loaders.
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
    public void onSuccess(String result, String tag) {
        // Ends the refresh or load animation first, whatever the tag or outcome.
        xt_voucher_spring.onFinishFreshAndLoad();
        if (tag.equals("initVoucherList")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                if (code == 1) {
                    JSONObject jData = jsonObject.optJSONObject("data");
                    // The total is only logged and is not used to stop paging.
                    JSONArray jList = jData.optJSONArray("list");
                    String total = jData.optString("total");
                    LogUtils.e(TAG, "代金券总数total:" + total);

                    // An empty first page shows a toast and leaves any earlier list and adapter in
                    // place.
                    if (jList != null && jList.length() > 0) {

                        // A fresh list, so a refresh throws away pages appended earlier.
                        voucherList = new ArrayList<>();
                        for (int i = 0; i < jList.length(); i++) {
                            PcenterVoucherBean bean = new PcenterVoucherBean();
                            JSONObject jsonObject1 = jList.optJSONObject(i);
                            String expire = jsonObject1.optString("expire");
                            // Missing fields fall back to the org.json defaults: NaN for
                            // optDouble, 0 for optInt and "" for optString.
                            double money = jsonObject1.optDouble("money");
                            String name = jsonObject1.optString("name");
                            String desc = jsonObject1.optString("desc");
                            String content = jsonObject1.optString("content");
                            int id = jsonObject1.optInt("id");

                            bean.setExpire(expire);
                            bean.setMoney(money);
                            bean.setName(name);
                            bean.setDesc(desc);
                            bean.setContent(content);
                            bean.setId(id);
                            voucherList.add(bean);
                        }

                        voucherListAdapter = new PecenterVoucherListAdapter(getActivity(), voucherList);
                        // Installs a new adapter instead of notifying the old one.
                        xt_voucher_list.setAdapter(voucherListAdapter);

                    } else {
                        ToastUtil.show(getActivity(), "暂无可用代金券");
                    }

                } else {
                    String msg = jsonObject.optString("msg");
                    // A code other than 1 on the first page shows the server's msg.
                    ToastUtil.show(getActivity(), msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A parse failure is logged only, and the list keeps its current contents.
                LogUtils.e(TAG, tag + ":数据解析异常");
            }
        } else if (tag.equals("moreVoucherList")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                if (code == 1) {
                    JSONObject jData = jsonObject.optJSONObject("data");
                    JSONArray jList = jData.optJSONArray("list");
                    String total = jData.optString("total");
                    LogUtils.e(TAG, "代金券总数total:" + total);

                    // An empty later page shows "no more" without stepping page back. For example,
                    // if page 4 comes back empty, the next pull asks for 5.
                    if (jList != null && jList.length() > 0) {

                        // keep the pages already loaded and append the new one
                        if (voucherList == null) {
                            // Creates the list if no first page ever succeeded, so that appending
                            // still works.
                            voucherList = new ArrayList<>();
                        }
                        for (int i = 0; i < jList.length(); i++) {
                            PcenterVoucherBean bean = new PcenterVoucherBean();
                            JSONObject jsonObject1 = jList.optJSONObject(i);
                            String expire = jsonObject1.optString("expire");
                            double money = jsonObject1.optDouble("money");
                            String name = jsonObject1.optString("name");
                            String desc = jsonObject1.optString("desc");
                            String content = jsonObject1.optString("content");
                            int id = jsonObject1.optInt("id");

                            bean.setExpire(expire);
                            bean.setMoney(money);
                            bean.setName(name);
                            bean.setDesc(desc);
                            bean.setContent(content);
                            bean.setId(id);
                            voucherList.add(bean);
                        }

                        // The new adapter wraps the whole accumulated list, so the view shows all
                        // loaded pages.
                        voucherListAdapter = new PecenterVoucherListAdapter(getActivity(), voucherList);
                        xt_voucher_list.setAdapter(voucherListAdapter);

                    } else {
                        ToastUtil.show(getActivity(), "没有更多了！");
                    }

                } else {
                    // Steps page back so the same page is requested on the next pull.
                    page--;
                    String msg = jsonObject.optString("msg");
                    ToastUtil.show(getActivity(), msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtils.e(TAG, tag + ":数据解析异常");
            }
        }
    }

    @Override
    public void onFailure(String result, String tag) {
        xt_voucher_spring.onFinishFreshAndLoad();
        // Only a failed load-more rolls page back. A failed refresh leaves page at 1.
        if (tag.equals("moreVoucherList")) page--;
        LogUtils.e(TAG, tag + "--->:" + result);
    }

    @Override
    public void onCancelled(Callback.CancelledException cex, String tag) {
        xt_voucher_spring.onFinishFreshAndLoad();
        // A cancelled load-more rolls page back just as a failure does.
        if (tag.equals("moreVoucherList")) page--;
        LogUtils.e(TAG, ":取消网络请求");
    }
}
