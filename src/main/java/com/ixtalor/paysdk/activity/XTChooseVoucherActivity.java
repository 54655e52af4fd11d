/*
 * Lets the user pick vouchers for an order from a paged server list and hands the choice back to
 * the calling screen. onCreate reads the intent extras, wires the listeners, then initData posts
 * page 1. Pull-to-refresh repeats initData and pull-up calls loadMore for the next page. onSuccess
 * turns the JSON list into VoucherBeans, pre-selects any whose id matches a voucher chosen
 * earlier, and rebuilds the adapter. voucherList and checkVoucherList are shared by the response
 * handler and the click listeners; submit and "no voucher" both return checkVoucherList with
 * result code 1.
 */
package com.ixtalor.paysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.paysdk.adapter.ChooserVouchertAdapter;
import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.PayTypeBean;
import com.ixtalor.paysdk.bean.VoucherBean;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;
import com.ixtalor.paysdk.view.spring.SimpleFooter;
import com.ixtalor.paysdk.view.spring.SimpleHeader;
import com.ixtalor.paysdk.view.spring.SpringView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class XTChooseVoucherActivity extends XTBaseActivity implements NetWorkCallback {

    private static String TAG = XTChooseVoucherActivity.class.getSimpleName();
    private ListView voucherListView;
    private SpringView springView;
    private RelativeLayout rlBack;
    private TextView tvSubmit;
    private String orderNumber;
    private String subType;
    private Context mContext;
    /**
     * Page index sent with each request; initData resets it to 1 and loadMore raises it by one.
     */
    private int page = 1;
    /**
     * Upper limit on chosen vouchers, checked only when submitting; stays 1 when the caller passes
     * no extra.
     */
    private int max_choose_num = 1;
    private ChooserVouchertAdapter vouchertAdapter;
    //服务端返回的优惠券列表
    private List<VoucherBean> voucherList;
    //选中的优惠券列表
    private List<VoucherBean> checkVoucherList = new ArrayList<>();
    private PayTypeBean payTypeBean;
    /**
     * Vouchers chosen on an earlier visit; their ids decide which new beans start out selected.
     */
    private ArrayList<VoucherBean> voucherBeans;
    /**
     * Passed back to the caller unchanged, -1 when absent.
     */
    private int position;
    private TextView tvNoVoucher;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_voucher_choose"));
        mContext = this;
        initView();
        initListener();
        initData();
    }

    private void initView() {
        voucherListView = findViewById(getId("xt_voucher_list_view"));
        springView = findViewById(getId("xt_voucher_spinner"));
        rlBack = findViewById(getId("xt_voucher_rl_back"));
        tvSubmit = findViewById(getId("xt_voucher_tv_submit"));
        tvNoVoucher = findViewById(getId("xt_tv_no_voucher"));

        springView.setType(SpringView.Type.FOLLOW);
        // onFreshListener is a field initializer, so it already exists when onCreate calls
        // initView.
        springView.setListener(onFreshListener);
        springView.setHeader(new SimpleHeader(this));
        springView.setFooter(new SimpleFooter(this));
        //接收Intent参数
        Intent intent = getIntent();
        if (intent != null) {
            orderNumber = intent.getStringExtra("orderNumber");
            subType = intent.getStringExtra("sub_type");
            max_choose_num = intent.getIntExtra("max_choose_num", 1);
            position = intent.getIntExtra("position", -1);
            payTypeBean = (PayTypeBean) intent.getSerializableExtra("payTypeBean");
            // Stays null when the extra is missing, and then no voucher is pre-selected.
            voucherBeans = (ArrayList<VoucherBean>) intent.getSerializableExtra("voucherBeans");
        }
    }

    private void initListener() {
        //优惠券点击
        voucherListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is built over voucherList itself, so the clicked position indexes
                // the same bean the row shows.
                VoucherBean voucherBean = voucherList.get(position);
                // Toggling the bean flag, the row's check icon and checkVoucherList together keeps
                // all three in step without redrawing the list.
                ChooserVouchertAdapter.VouchertListHolder viewHolder = (ChooserVouchertAdapter.VouchertListHolder) view.getTag();
                if (voucherBean.isSelected()) {
                    checkVoucherList.remove(voucherBean);
                    voucherBean.setSelected(false);
                    viewHolder.checkIcon.setSelected(false);
                } else {
                    checkVoucherList.add(voucherBean);
                    voucherBean.setSelected(true);
                    viewHolder.checkIcon.setSelected(true);
                }
            }
        });
        //提交按钮
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selections are not capped while clicking; e.g. with a limit of 1 and two picked,
                // a toast appears and the screen stays open.
                if (checkVoucherList.size() > max_choose_num) {
                    ToastUtil.show(mContext, "最多可选" + max_choose_num + "张劵");
                } else {
                    Intent intent = new Intent();
                    // checkVoucherList is an ArrayList, so the cast to Serializable holds.
                    intent.putExtra("voucher_info", (Serializable) checkVoucherList);
                    //返回position和payTypeBean
                    intent.putExtra("payTypeBean", payTypeBean);
                    intent.putExtra("position", position);
                    // Submit and "no voucher" both answer with code 1; an empty voucher_info list
                    // means no voucher is used.
                    setResult(1, intent);
                    finish();
                }
            }
        });
        //不使用优惠券点击
        tvNoVoucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the chosen list sends back an empty selection.
                checkVoucherList.clear();
                Intent intent = new Intent();
                intent.putExtra("voucher_info", (Serializable) checkVoucherList);
                //返回position和payTypeBean
                intent.putExtra("payTypeBean", payTypeBean);
                intent.putExtra("position", position);
                setResult(1, intent);
                finish();
            }
        });

        //返回按钮
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the caller with the default result instead of
                // code 1.
                finish();
            }
        });

    }

    private void initData() {
        page = 1;
        LoginUserModel userInfo = LoginUserModel.getInstance();
        // With no token no request is sent; the user only sees a toast.
        if (userInfo == null || TextUtils.isEmpty(userInfo.getToken())) {
            ToastUtil.show(XTChooseVoucherActivity.this, "请先登录");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("ordernumber", orderNumber);
        params.put("token", userInfo.getToken());
        params.put("sub_type", subType);
        params.put("page", "" + page);

        // The "GetPaySubList" tag tells onSuccess to replace the list instead of appending.
        HttpCom.POST(NetRequestURL.getPaySubList, this, params, "GetPaySubList");
    }

    private void loadMore() {
        // The page is raised before the login check, so each call asks for the page after the last
        // one requested.
        page++;
        LoginUserModel userInfo = LoginUserModel.getInstance();
        if (userInfo == null || TextUtils.isEmpty(userInfo.getToken())) {
            ToastUtil.show(XTChooseVoucherActivity.this, "请先登录");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("ordernumber", orderNumber);
        params.put("token", userInfo.getToken());
        params.put("sub_type", subType);
        params.put("page", "" + page);

        // This tag makes onSuccess append to the current list and selection.
        HttpCom.POST(NetRequestURL.getPaySubList, this, params, "GetPaySubListLoadMore");
    }

    @Override
    public void onSuccess(String result, String tag) {
        // Stops the refresh or load indicator first, whatever the response holds.
        springView.onFinishFreshAndLoad();
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.optInt("code");
            // Only code 1 counts as success; any other code shows the server's msg text.
            if (code == 1) {
                JSONObject dataObj = jsonObject.optJSONObject("data");
                JSONArray listArray = dataObj.optJSONArray("list");
                // An empty or missing list shows a toast and leaves the shown list unchanged.
                if (listArray != null && listArray.length() > 0) {
                    // Only the first-page load starts new lists; load-more results are added to
                    // the existing voucherList and checkVoucherList.
                    if (tag.equals("GetPaySubList")) {
                        voucherList = new ArrayList<>();
                        checkVoucherList.clear();
                    }
                    for (int i = 0; i < listArray.length(); i++) {
                        VoucherBean voucherBean = new VoucherBean();
                        JSONObject voucherObj = listArray.optJSONObject(i);
                        //有效期
                        voucherBean.setExpire(voucherObj.optString("expire"));
                        //优惠券金额
                        voucherBean.setMoney(voucherObj.optDouble("money"));
                        //名称
                        voucherBean.setName(voucherObj.optString("name"));
                        //描述
                        voucherBean.setDesc(voucherObj.optString("desc"));
                        //优惠券提示
                        voucherBean.setContent(voucherObj.optString("content"));
                        //优惠券id
                        int id = voucherObj.optInt("id");
                        voucherBean.setId(id);
                        // The inner loop clears the flag on each miss and sets it, adds the bean
                        // and stops at the first match; e.g. earlier ids [3, 7] and id 7: j=0
                        // clears, j=1 selects.
                        if (voucherBeans != null && voucherBeans.size() > 0) {
                            for (int j = 0; j < voucherBeans.size(); j++) {
                                if (voucherBeans.get(j).getId() == id) {
                                    voucherBean.setSelected(true);
                                    checkVoucherList.add(voucherBean);
                                    break;
                                } else {
                                    voucherBean.setSelected(false);
                                }
                            }
                        }
                        voucherList.add(voucherBean);
                    }
                    // A new adapter over the whole accumulated list is set after every non-empty
                    // page.
                    vouchertAdapter = new ChooserVouchertAdapter(XTChooseVoucherActivity.this, voucherList);
                    voucherListView.setAdapter(vouchertAdapter);

                } else {
                    ToastUtil.show(XTChooseVoucherActivity.this, "暂无可用优惠劵");
                }

            } else {
                ToastUtil.show(XTChooseVoucherActivity.this, jsonObject.optString("msg"));
            }

        } catch (JSONException e) {
            // A parse error is only logged; beans added before the bad entry stay in the lists.
            e.printStackTrace();
            LogUtils.e(TAG, tag + ":数据解析异常");
        }
    }

    @Override
    public void onFailure(String errMsg, String tag) {
        springView.onFinishFreshAndLoad();
        LogUtils.e(TAG, tag + "--->:" + errMsg);
    }

    @Override
    public void onCancelled(Callback.CancelledException e, String tag) {
        springView.onFinishFreshAndLoad();
        LogUtils.e(TAG, ":取消网络请求");
    }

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
}
