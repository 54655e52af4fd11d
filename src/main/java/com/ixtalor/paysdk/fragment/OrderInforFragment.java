/*
 * Shows the details of one spend order and lets the user cancel it or keep paying for it.
 * onCreateView reads the order number from the arguments, sets up the views and button listeners,
 * then posts a detail request. The shared orderDetailCallback tells the detail and cancel
 * responses apart by their request flag, fills the views and caches the parsed order in orderBean.
 * Continuing payment needs that cached order, a stored ID card number and an age of at least 8; it
 * then registers payCallback and opens the recharge activity. Going back, a successful cancel and
 * a successful payment all replace the container with a new OrderListFragment, using the manager
 * saved in initView.
 */
package com.ixtalor.paysdk.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.open.PayCallback;
import com.ixtalor.open.XTApiFactory;
import com.ixtalor.paysdk.activity.XTChoosePayActivityRecharge;
import com.ixtalor.paysdk.base.XTBaseFragment;
import com.ixtalor.paysdk.bean.OrderInfoBean;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;
import com.ixtalor.paysdk.utils.Utils;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class OrderInforFragment extends XTBaseFragment {
    private Context mContext;
    private LinearLayout llOperating;
    private TextView tvCancel, tvMakeUp;
    private TextView order_info_states, order_name, order_amount, order_number, order_time;
    private LinearLayout pay_type;
    /**
     * Order number sent with both the detail request and the cancel request; onCreateView
     * overwrites it from the arguments when they exist.
     */
    private String ordernumber;
    private LinearLayout llBack;
    /**
     * Captured in initView and used by every transaction that returns to the order list, so
     * initView must run before any click or callback can reach those transactions.
     */
    private FragmentManager manager;
    private static final String TAG = "OrderInforFragment";
    /**
     * Puts the order number in the arguments bundle as well as the field, so the value is still
     * available when the framework recreates the fragment through the empty constructor.
     */
    @SuppressLint("ValidFragment")
    public OrderInforFragment(String ordernumber) {
        this.ordernumber = ordernumber;
        Bundle args = new Bundle();
        args.putString("ordernumber", ordernumber);
        setArguments(args);
    }

    /**
     * Used by the framework when it re-creates the fragment; in that case the order number comes
     * only from the saved arguments.
     */
    public OrderInforFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout("xt_fragment_order_info"), container, false);
        mContext = this.getActivity();
        // The arguments take priority over the field, so a recreated fragment still requests the
        // right order.
        if (getArguments() != null) ordernumber = getArguments().getString("ordernumber");
        // The order matters: initView fills the view fields and the manager that the listeners and
        // callbacks use, and initData starts the network request only after they exist.
        initView(view);
        initListener();
        initData();
        return view;
    }

    private void initView(View view) {
        llBack = view.findViewById(getId("ll_back"));
        llOperating = view.findViewById(getId("xt_ll_order_info_operating"));
        tvCancel = view.findViewById(getId("xt_tv_order_info_cancel"));
        tvMakeUp = view.findViewById(getId("xt_tv_order_info_make_up"));
        order_info_states = view.findViewById(getId("xt_tv_order_info_states"));
        order_name = view.findViewById(getId("xt_tv_order_name"));
        order_amount = view.findViewById(getId("xt_tv_order_amount"));
        order_number = view.findViewById(getId("xt_tv_order_number"));

        order_time = view.findViewById(getId("xt_tv_order_time"));
        pay_type = view.findViewById(getId("xt_ll_pay_type"));
        manager = getFragmentManager();
    }

    private void initListener() {
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOrderCancelDialog();
            }
        });
        tvMakeUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // orderBean is set only after a detail response with code 1, so taps made before
                // the details load, or after loading failed, do nothing.
                if (orderBean == null) return;
                LoginUserModel model = LoginUserModel.getInstance();
                // Real-name check first: an empty ID card number stops here, before any attempt to
                // derive an age from it.
                if (TextUtils.isEmpty(model.getIdcard())) {
                    ToastUtil.show(mContext, "未进行实名认证，禁止充值！");
                    return;
                }
                // 如果小于8岁，不充值
                HashMap<String, String> hashMap = Utils.getBirAgeSex(model.getIdcard());
                // The age comes from the ID card through Utils.getBirAgeSex; an age of 7 is
                // rejected, and 8 or more goes on to payment.
                int intAge = Integer.parseInt(hashMap.get("age"));
                if (intAge < 8) {
                    ToastUtil.show(mContext, "未满8周岁，禁止充值！");
                    return;
                }
                // payCallback is registered before the activity starts so the payment result can
                // come back to this fragment; the cached order goes to the activity as the
                // "orderBean" extra.
                XTApiFactory.getInstance().patchOrder(payCallback);
                startActivity(
                        new Intent(mContext, XTChoosePayActivityRecharge.class)
                                .putExtra("orderBean", orderBean)
                );
            }
        });
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back does not pop a back stack entry; it replaces the order frame container with
                // a new OrderListFragment.
                FragmentTransaction fragmentTransaction = manager.beginTransaction();
                fragmentTransaction.replace(getId("xt_activity_my_order_frame_layout"), new OrderListFragment());
                fragmentTransaction.commit();
            }
        });
    }

    private void initData() {
        LoginUserModel model = LoginUserModel.getInstance();
        // Without a model or a login token, no request is sent and the screen keeps the values
        // from its layout.
        if (model == null || TextUtils.isEmpty(model.getToken())) {
            ToastUtil.show(mContext, "请先登录");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", model.getToken());
        params.put("ordernumber", ordernumber);
        // The flag "getSpendOrderDetail" is how orderDetailCallback recognises this response.
        HttpCom.POST(
                NetRequestURL.getSpendOrderDetail,
                orderDetailCallback,
                params,
                "getSpendOrderDetail");
    }

    private void orderCancel(){
        LoginUserModel model = LoginUserModel.getInstance();
        if (model == null || TextUtils.isEmpty(model.getToken())) {
            ToastUtil.show(mContext, "请先登录");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", model.getToken());
        params.put("ordernumber", ordernumber);
        // Marks the order as a spend order for the operate call; the response reaches
        // orderDetailCallback under the flag "operateOrder".
        params.put("order_type", "spend");
        HttpCom.POST(
                NetRequestURL.operateOrder,
                orderDetailCallback,
                params,
                "operateOrder");
    }
    /**
     * Null until a detail response with code 1 has been parsed; the continue-payment button
     * depends on it.
     */
    private OrderInfoBean orderBean;
    /**
     * Handles both requests. Each branch also requires isAdded, so a response that arrives after
     * the fragment is detached does not touch its views or resources.
     */
    NetWorkCallback orderDetailCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String result, String requestFlag) {
            if (requestFlag.equals("getSpendOrderDetail") && isAdded()){
                LogUtils.i(TAG, "订单详情数据：" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    // Only code 1 counts as success. Any other code, including a missing one,
                    // which optInt reads as 0, shows the "no order details" toast.
                    if(code == 1){
                        JSONObject data = jsonObject.optJSONObject("data");
                        JSONObject orderInfo = data.optJSONObject("orderInfo");
                        OrderInfoBean orderInfoBean = new OrderInfoBean();
                        orderInfoBean.setOrdernumber(orderInfo.optString("ordernumber"));
                        orderInfoBean.setGame_name(orderInfo.optString("game_name"));
                        orderInfoBean.setOrderamount(orderInfo.optString("orderamount"));
                        orderInfoBean.setStatus(orderInfo.optInt("status"));
                        orderInfoBean.setCreatetime(orderInfo.optString("createtime"));
                        orderInfoBean.setPayamount(orderInfo.optString("payamount"));
                        orderInfoBean.setNickname(orderInfo.optString("nickname"));
                        JSONArray orderGoodsArray = orderInfo.optJSONArray("order_goods");
                        // The goods and pay-log lists are set only for non-empty arrays, so a null
                        // list later means the server returned none.
                        if(orderGoodsArray != null && orderGoodsArray.length()>0){
                            List<OrderInfoBean.OrderGoodsBean> orderGoodsBeans = new ArrayList<>();
                            for (int o = 0;o<orderGoodsArray.length();o++){
                                OrderInfoBean.OrderGoodsBean goodsBean = new OrderInfoBean.OrderGoodsBean();
                                goodsBean.setName(orderGoodsArray.optJSONObject(o).optString("name"));
                                goodsBean.setDetails(orderGoodsArray.optJSONObject(o).optString("details"));
                                orderGoodsBeans.add(goodsBean);
                            }
                            orderInfoBean.setOrder_goods(orderGoodsBeans);
                        }
                        JSONArray orderPayLogsArray = orderInfo.optJSONArray("order_pay_logs");
                        if(orderPayLogsArray != null && orderPayLogsArray.length()>0){
                            List<OrderInfoBean.OrderPayLogsBean> orderPayLogsBeans = new ArrayList<>();
                            for (int p = 0;p<orderPayLogsArray.length();p++){
                                OrderInfoBean.OrderPayLogsBean orderPayLogsBean = new OrderInfoBean.OrderPayLogsBean();
                                orderPayLogsBean.setPaycodename(orderPayLogsArray.optJSONObject(p).optString("paycodename"));
                                orderPayLogsBean.setAmount(orderPayLogsArray.optJSONObject(p).optString("amount"));
                                orderPayLogsBean.setPaynumber(orderPayLogsArray.optJSONObject(p).optString("paynumber"));
                                orderPayLogsBean.setStatus(orderPayLogsArray.optJSONObject(p).optInt("status"));
                                orderPayLogsBean.setCreatetime(orderPayLogsArray.optJSONObject(p).optString("createtime"));
                                orderPayLogsBeans.add(orderPayLogsBean);
                            }
                            orderInfoBean.setOrder_pay_logs(orderPayLogsBeans);
                        }
                        // Stored before the views are updated, so the continue-payment button
                        // works on the same order that is displayed.
                        orderBean = orderInfoBean;
                        // Status 0 (waiting) and 2 (failed) show the cancel and continue bar and
                        // use the theme colour for the amount. Status 1 (success) and 4 (closed)
                        // hide the bar and grey the amount. Any other status leaves the icon,
                        // state text and bar as the layout defines them.
                        switch (orderInfoBean.getStatus()){
                            case 0:
                                Drawable topDrawableWait = getResources().getDrawable(getDrawable("xt_order_wait"));
                                // setCompoundDrawables draws nothing for a drawable without
                                // bounds, so the bounds are set to its minimum size first.
                                topDrawableWait.setBounds(0, 0, topDrawableWait.getMinimumWidth(), topDrawableWait.getMinimumHeight());
                                order_info_states.setCompoundDrawables(topDrawableWait, null, null, null);
                                order_info_states.setText("待支付");
                                // The button label carries the amount still to pay, for example
                                // payamount "6.00" gives "￥6.00 继续支付".
                                tvMakeUp.setText("￥" + orderBean.getPayamount() + " 继续支付");
                                llOperating.setVisibility(View.VISIBLE);
                                order_amount.setTextColor(mContext.getResources().getColor(XTInflaterUtils.getColor(mContext, "xt_color_theme")));
                                break;
                            case 1:
                                Drawable topDrawableSuccess = getResources().getDrawable(getDrawable("xt_order_success"));
                                topDrawableSuccess.setBounds(0, 0, topDrawableSuccess.getMinimumWidth(), topDrawableSuccess.getMinimumHeight());
                                order_info_states.setCompoundDrawables(topDrawableSuccess, null, null, null);
                                order_info_states.setText("交易成功");
                                tvMakeUp.setText("￥" + orderBean.getPayamount() + " 继续支付");
                                llOperating.setVisibility(View.GONE);
                                order_amount.setTextColor(mContext.getResources().getColor(XTInflaterUtils.getColor(mContext, "xt_color_zi_hui")));
                                break;
                            case 2:
                                Drawable topDrawableFail = getResources().getDrawable(getDrawable("xt_order_fail"));
                                topDrawableFail.setBounds(0, 0, topDrawableFail.getMinimumWidth(), topDrawableFail.getMinimumHeight());
                                order_info_states.setCompoundDrawables(topDrawableFail, null, null, null);
                                order_info_states.setText("交易失败");
                                tvMakeUp.setText("￥" + orderBean.getPayamount() + " 继续支付");
                                llOperating.setVisibility(View.VISIBLE);
                                order_amount.setTextColor(mContext.getResources().getColor(XTInflaterUtils.getColor(mContext, "xt_color_theme")));
                                break;
                            case 4:
                                Drawable topDrawableCancel = getResources().getDrawable(getDrawable("xt_order_cancel"));
                                topDrawableCancel.setBounds(0, 0, topDrawableCancel.getMinimumWidth(), topDrawableCancel.getMinimumHeight());
                                order_info_states.setCompoundDrawables(topDrawableCancel, null, null, null);
                                order_info_states.setText("交易关闭");
                                tvMakeUp.setText("￥" + orderBean.getPayamount() + " 继续支付");
                                llOperating.setVisibility(View.GONE);
                                order_amount.setTextColor(mContext.getResources().getColor(XTInflaterUtils.getColor(mContext, "xt_color_zi_hui")));
                                break;
                        }

                        // Only the first goods entry names the order; a non-null list always has
                        // at least one entry here, so get(0) has an element.
                        if (orderBean.getOrder_goods() != null) {
                            order_name.setText("购买游戏内" + orderBean.getOrder_goods().get(0).getName() + "商品");
                        }
                        // The order amount is shown with a leading minus, so "12.00" becomes
                        // "-12.00".
                        order_amount.setText("-" + orderBean.getOrderamount());
                        order_number.setText(orderBean.getOrdernumber());

                        order_time.setText(orderBean.getCreatetime());
                        // Each pay log with status 1 adds one row to pay_type. For example, three
                        // logs with statuses 1, 0 and 1 give two rows.
                        if(orderBean.getOrder_pay_logs() != null && orderBean.getOrder_pay_logs().size()>0){
                            for (int k = 0;k<orderBean.getOrder_pay_logs().size();k++){
                                OrderInfoBean.OrderPayLogsBean orderPayLogsBean = orderBean.getOrder_pay_logs().get(k);
                                if(orderPayLogsBean.getStatus() == 1){
                                    // 只需要加载支付成功的类型
                                    View inflate = LayoutInflater.from(mContext).inflate(getLayout("xt_order_info_pay_type"), null);
                                    TextView tvPayType = inflate.findViewById(getId("xt_order_info_pay_type"));
                                    TextView tvPayAmount = inflate.findViewById(getId("xt_order_info_pay_amount"));
                                    tvPayType.setText(orderPayLogsBean.getPaycodename() + "：");
                                    tvPayAmount.setText("￥"+orderPayLogsBean.getAmount());
                                    pay_type.addView(inflate);
                                }
                            }
                        }
                    }else {
                        ToastUtil.show(mContext, "暂无订单详情");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed response is only logged; views keep whatever was set before
                    // parsing stopped.
                    LogUtils.e(TAG, requestFlag + ":订单详情数据解析异常");
                }
            }
            if (requestFlag.equals("operateOrder") && isAdded()){
                LogUtils.i(TAG, "取消订单：" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String msg = jsonObject.optString("msg");
                    JSONObject data = jsonObject.optJSONObject("data");
                    // A missing data object counts as status 0, so the server message is shown and
                    // the cancel is not treated as done.
                    int status = data != null ? data.optInt("status") : 0;
                    if (status==1){
                        ToastUtil.show(mContext,"订单取消成功");
                        // After a successful cancel, the screen returns to the order list.
                        FragmentTransaction transaction = manager.beginTransaction();
                        transaction.replace(getId("xt_activity_my_order_frame_layout"), new OrderListFragment());
                        transaction.commit();
                    }else {
                        ToastUtil.show(mContext,msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, requestFlag + ":取消订单数据解析异常");
                }
            }
        }

        @Override
        public void onFailure(String error, String requestFlag) {
            // Network failures and cancellations are only logged; the user gets no toast and the
            // screen is left unchanged.
            LogUtils.i(TAG, requestFlag + "--->onFailure" + error);
        }

        @Override
        public void onCancelled(Callback.CancelledException e, String requestFlag) {
            LogUtils.i(TAG, "onCancelled:");
        }
    };

    /**
     * 继续支付回调
     */
    private PayCallback payCallback = new PayCallback() {
        @Override
        public void callback(String code) {
            // Code "1" means the payment succeeded and returns to the order list. Any other
            // non-empty code is reported as a failure, and an empty code only writes a warning to
            // the log.
            if (!TextUtils.isEmpty(code)) {
                if (code.equals("1")) {
                    FragmentTransaction fragmentTransaction = manager.beginTransaction();
                    fragmentTransaction.replace(getId("xt_activity_my_order_frame_layout"), new OrderListFragment());
                    fragmentTransaction.commit();
                    Toast.makeText(mContext, "支付成功", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mContext, "支付失败", Toast.LENGTH_LONG).show();
                }
            } else {
                Log.w(TAG, code);
            }
        }
    };


    /**
     * The dialog and its two buttons are replaced each time showOrderCancelDialog runs, and the
     * listeners below always act on the most recent dialog.
     */
    private AlertDialog alertDialog;
    private TextView dialogCancle;
    private TextView dialogSubmit;

    private void showOrderCancelDialog() {
        View dialogView = View.inflate(mContext, getLayout("xt_dialog_order_cancel_confirm"), null);
        // The builder's context is the parent of the hosting activity rather than the hosting
        // activity itself.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity().getParent()).setView(dialogView);
        alertDialog = builder.create();
        // The window and its size are read only after show().
        alertDialog.show();

        Window win = alertDialog.getWindow();
        WindowManager wm = win.getWindowManager();
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        int screenWidth = size.x;
        int screenHeight = size.y;
        // 宽、高均按屏幕较短边的比例计算
        float Size_x = 0.7F;
        float Size_y = 0.6F;
        // Both dimensions follow the shorter screen side. Landscape 2340x1080 gives width
        // (int)(1080*0.7*1.1)=831 and height 648. Portrait 1080x2340 gives width 756 and height
        // 648.
        if(screenWidth >= screenHeight){
            win.getAttributes().width = (int) (size.y * Size_x*1.1);
            win.getAttributes().height = (int) (size.y * Size_y);
        }else{
            win.getAttributes().width = (int) (size.x * Size_x);
            win.getAttributes().height = (int) (size.x * Size_y);
        }
        // 居中显示
        win.setGravity(Gravity.CENTER);
        // The buttons are looked up in the inflated dialog view, not in the fragment's view.
        dialogSubmit = dialogView.findViewById(getId("xt_alert_dialog_tv_confirm_submit"));
        dialogCancle = dialogView.findViewById(getId("xt_alert_dialog_tv_confirm_cancel"));

        dialogSubmit.setOnClickListener(onConfirmListener);
        dialogCancle.setOnClickListener(onCancleListener);
    }

    private View.OnClickListener onCancleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only closes the dialog; the order stays as it is.
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
        }
    };

    private View.OnClickListener onConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cancel request is sent only after the dialog is closed, and only if a dialog has
            // been created.
            if (alertDialog != null) {
                alertDialog.dismiss();
                // 取消订单
                orderCancel();
            }
        }
    };
}
