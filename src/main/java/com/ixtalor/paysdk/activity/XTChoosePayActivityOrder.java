/*
 * Runs the in-game checkout as a chain of posts whose replies all come back to this activity's
 * onSuccess, which dispatches on the tag: loadOrder's createOrder reply leads to showOrder, and
 * its getPayType reply builds the pay-type list. Voucher-type rows are filled through
 * XTChooseVoucherActivity, whose result updates the row, voucherMap and the amount still due;
 * every other enabled row toggles the single checkedPosition. Paying first fetches getUserInfo
 * when a chosen row needs a password, then payOrder posts one entry per used row and the reply's
 * links open XTPayActivity. checkedPosition, voucherMap keys and adapter positions all use the
 * same list index.
 */
package com.ixtalor.paysdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalor.open.OrderInfo;
import com.ixtalor.paysdk.adapter.PayTypeListAdapter;
import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.PayTypeBean;
import com.ixtalor.paysdk.bean.VoucherBean;
import com.ixtalor.paysdk.bean.model.LoginSubUserModel;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.bean.pay.PayInfo;
import com.ixtalor.paysdk.bean.pay.XTPayModel;
import com.ixtalor.paysdk.callback.InputPasswordCallback;
import com.ixtalor.paysdk.common.PayTypeCode;
import com.ixtalor.paysdk.dialog.ConfirmDialog;
import com.ixtalor.paysdk.dialog.InputPasswordDialog;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.ResponseCodeUtil;
import com.ixtalor.paysdk.utils.ToastUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 选择支付方式界面（游戏内下单，XTPayModel.pay 打开）：按 XTPayModel 的 OrderInfo 创建订单，列出支付方式，
 * 代金券/优惠券在 XTChooseVoucherActivity 中选择，需要时输入安全密码，提交支付后进入 XTPayActivity 网页支付。
 * 放弃支付回调 "0"。
 */
public class XTChoosePayActivityOrder extends XTBaseActivity implements NetWorkCallback {

    private static String TAG = XTChoosePayActivityOrder.class.getSimpleName();
    /**
     * Request codes that onActivityResult uses to tell the voucher picker's result from the
     * payment page's.
     */
    private static final int REQUEST_VOUCHER = 1;
    private static final int REQUEST_PAY = 2;

    private TextView tvGoodsName, tvAmount, tvOrderNumber, tvSurplus;
    private ListView payTypeListView;
    private PayTypeListAdapter payTypeListAdapter;
    /**
     * Null until the createOrder reply arrives; it is sent with getPayType and payOrder and handed
     * to the voucher picker.
     */
    private String ordernumber;
    private BigDecimal orderAmount = BigDecimal.ZERO;
    //选中的第三方支付方式所在行，-1 表示未选
    private int checkedPosition = -1;
    //每个券类支付方式行已选的券
    private Map<Integer, ArrayList<VoucherBean>> voucherMap = new HashMap<>();
    private ConfirmDialog confirmDialog;
    private InputPasswordDialog inputPasswordDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_choose_pay"));
        tvGoodsName = findViewById(getId("xt_choose_pay_tv_goods_name"));
        tvAmount = findViewById(getId("xt_choose_pay_tv_amount"));
        tvOrderNumber = findViewById(getId("xt_choose_pay_tv_order_number"));
        tvSurplus = findViewById(getId("xt_choose_pay_tv_surplus"));
        payTypeListView = findViewById(getId("xt_choose_pay_list_view"));

        // The on-screen back row and the back key both go through the same give-up dialog.
        findViewById(getId("xt_choose_pay_rl_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGiveUpDialog();
            }
        });
        findViewById(getId("xt_choose_pay_tv_pay")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
        payTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PayTypeBean payTypeBean = payTypeListAdapter.getItem(position);
                // Voucher rows open the picker whether or not they are enabled; pay_type is
                // compared with PayTypeCode.VOUCHER as a decimal string.
                if (String.valueOf(PayTypeCode.VOUCHER).equals(payTypeBean.getPay_type())) {
                    Intent intent = new Intent(XTChoosePayActivityOrder.this, XTChooseVoucherActivity.class);
                    intent.putExtra("orderNumber", ordernumber);
                    intent.putExtra("sub_type", payTypeBean.getPay_code());
                    // max_choose_num is parsed here, so an empty or non-numeric value throws
                    // NumberFormatException.
                    intent.putExtra("max_choose_num", Integer.parseInt(payTypeBean.getMax_choose_num()));
                    intent.putExtra("position", position);
                    intent.putExtra("payTypeBean", payTypeBean);
                    // The row's current selection goes along, or null when it has none yet; the
                    // picker hands back the position and bean so the result can be matched to this
                    // row.
                    intent.putExtra("voucherBeans", voucherMap.get(position));
                    startActivityForResult(intent, REQUEST_VOUCHER);
                } else if (payTypeBean.isEnabled()) {
                    // Tapping the checked row passes -1 and clears the choice; a disabled row does
                    // nothing.
                    checkPayType(checkedPosition == position ? -1 : position);
                }
            }
        });
        loadOrder();
    }

    /**
     * 取得订单：按 XTPayModel 中的 OrderInfo 创建订单，成功后 showOrder
     */
    protected void loadOrder() {
        // Reads the order from XTPayModel and the token and uid from the login singletons, so all
        // of them must be set before this screen opens.
        OrderInfo orderInfo = XTPayModel.Instance().order();
        Map<String, String> params = new HashMap<>();
        params.put("token", LoginUserModel.getInstance().getToken());
        params.put("uid", LoginSubUserModel.getInstance().getUid());
        params.put("cpnumber", orderInfo.getCpNumber());
        params.put("goods_name", orderInfo.getProductName());
        params.put("goods_desc", orderInfo.getProductDesc());
        // The double is sent via String.valueOf, e.g. 6 as "6.0"; the amount used afterwards is
        // the server's payamount.
        params.put("orderamount", String.valueOf(orderInfo.getProductPrice()));
        params.put("serverid", orderInfo.getGameServerId());
        params.put("servername", orderInfo.getGameServerName());
        params.put("roleid", orderInfo.getGameUserId());
        params.put("rolename", orderInfo.getGameUserName());
        params.put("game_id", orderInfo.getGameID());
        params.put("game_name", orderInfo.getGameName());
        params.put("promote_id", orderInfo.getChannelID());
        params.put("promote_account", orderInfo.getChannelName());
        tvGoodsName.setText(orderInfo.getProductName());
        HttpCom.POST(NetRequestURL.createOrder, this, params, "createOrder");
    }

    /**
     * 显示订单并请求该订单可用的支付方式
     */
    protected void showOrder(String goodsName, String orderNumber, String amount) {
        ordernumber = orderNumber;
        // BigDecimal(String) keeps the reply exactly, e.g. "6.00" stays at scale 2; an empty
        // payamount throws NumberFormatException.
        orderAmount = new BigDecimal(amount);
        tvGoodsName.setText(goodsName);
        tvAmount.setText("￥" + amount);
        tvOrderNumber.setText(orderNumber);
        Map<String, String> params = new HashMap<>();
        params.put("token", LoginUserModel.getInstance().getToken());
        params.put("ordernumber", ordernumber);
        HttpCom.POST(NetRequestURL.getPayType, this, params, "getPayType");
    }

    //第三方支付方式单选
    private void checkPayType(int position) {
        checkedPosition = position;
        // Only attached rows are touched: child i stands for adapter position
        // getFirstVisiblePosition() + i, e.g. with row 3 first on screen, child 0 is row 3.
        for (int i = 0; i < payTypeListView.getChildCount(); i++) {
            PayTypeListAdapter.PayTypeListHolder holder = (PayTypeListAdapter.PayTypeListHolder) payTypeListView.getChildAt(i).getTag();
            holder.cbPayTypeCheckBox.setChecked(payTypeListView.getFirstVisiblePosition() + i == position);
        }
    }

    //还需第三方支付的金额（订单金额减去已选券的金额）
    private BigDecimal getSurplus() {
        // Starts from the order amount and subtracts each voucher row's pay_amount, then floors at
        // zero and rounds to two places: order 30.00 with a voucher of 10.00 leaves 20.00, while
        // vouchers of 25.00 and 10.00 give -5.00, shown as 0.00.
        BigDecimal surplus = orderAmount;
        for (int i = 0; i < payTypeListAdapter.getCount(); i++) {
            PayTypeBean payTypeBean = payTypeListAdapter.getItem(i);
            // has_choose is "0" for each row from getPayType and becomes the voucher count after
            // the picker, so only picked rows have a pay_amount to subtract.
            if (Integer.parseInt(payTypeBean.getHas_choose()) > 0) {
                surplus = surplus.subtract(new BigDecimal(payTypeBean.getPay_amount()));
            }
        }
        return (surplus.signum() > 0 ? surplus : BigDecimal.ZERO).setScale(2, RoundingMode.HALF_UP);
    }

    //刷新还需支付金额，券已抵扣全部金额时第三方支付方式不可选
    private void updateSurplus() {
        BigDecimal surplus = getSurplus();
        for (int i = 0; i < payTypeListAdapter.getCount(); i++) {
            PayTypeBean payTypeBean = payTypeListAdapter.getItem(i);
            if (!String.valueOf(PayTypeCode.VOUCHER).equals(payTypeBean.getPay_type())) {
                // Third-party rows are enabled only while something is still due; voucher rows
                // keep their flag.
                payTypeBean.setEnabled(surplus.signum() > 0);
            }
        }
        if (surplus.signum() == 0) {
            // Once vouchers cover the whole order the checked third-party row is dropped, and
            // notifyDataSetChanged below redraws the rows.
            checkedPosition = -1;
        }
        tvSurplus.setText("还需支付：￥" + surplus.toPlainString());
        payTypeListAdapter.notifyDataSetChanged();
    }

    private void pay() {
        // A tap before the getPayType reply has no list to pay with and is ignored.
        if (payTypeListAdapter == null) {
            return;
        }
        // A third-party row is required only while money is still due; e.g. a 30.00 order fully
        // covered by vouchers can be paid with none checked.
        if (checkedPosition < 0 && getSurplus().signum() > 0) {
            ToastUtil.show(this, "请选择支付方式");
            return;
        }
        for (int i = 0; i < payTypeListAdapter.getCount(); i++) {
            PayTypeBean payTypeBean = payTypeListAdapter.getItem(i);
            // One chosen row with must_pwd "1", checked or holding vouchers, is enough: payment
            // then waits for the getUserInfo reply and the password.
            if ((i == checkedPosition || Integer.parseInt(payTypeBean.getHas_choose()) > 0)
                    && "1".equals(payTypeBean.getMust_pwd())) {
                Map<String, String> params = new HashMap<>();
                params.put("token", LoginUserModel.getInstance().getToken());
                HttpCom.POST(NetRequestURL.getUserInfo, this, params, "getUserInfo");
                return;
            }
        }
        // No chosen row needs a password, so pay_password is sent empty.
        payOrder("");
    }

    private void payOrder(String payPassword) {
        JSONArray payList = new JSONArray();
        //券抵扣后订单还剩的金额：券付的不超过它
        BigDecimal left = orderAmount;
        for (int i = 0; i < payTypeListAdapter.getCount(); i++) {
            PayTypeBean payTypeBean = payTypeListAdapter.getItem(i);
            Map<String, String> item = new HashMap<>();
            item.put("pay_code", payTypeBean.getPay_code());
            // The checked row pays whatever getSurplus says is still due, with no ids.
            if (i == checkedPosition) {
                item.put("amount", getSurplus().toPlainString());
                item.put("ids", "");
            } else if (Integer.parseInt(payTypeBean.getHas_choose()) > 0) {
                StringBuilder ids = new StringBuilder();
                for (VoucherBean voucherBean : voucherMap.get(i)) {
                    // Voucher ids are joined by commas, e.g. ids 12 and 15 give "12,15".
                    ids.append(ids.length() > 0 ? "," : "").append(voucherBean.getId());
                }
                // Voucher rows pay in list order, each capped by what is left: order 30.00 with a
                // row of 25.00 and then one of 10.00 sends 25.00 and 5.00.
                BigDecimal paid = new BigDecimal(payTypeBean.getPay_amount()).min(left);
                left = left.subtract(paid);
                item.put("amount", paid.toPlainString());
                item.put("ids", ids.toString());
            } else {
                // Rows neither checked nor holding vouchers are left out of payList.
                continue;
            }
            payList.put(new JSONObject(item));
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", LoginUserModel.getInstance().getToken());
        params.put("ordernumber", ordernumber);
        params.put("order_type", "spend");
        params.put("pay_password", payPassword);
        // payList is a JSON array string of objects with pay_code, amount and ids keys.
        params.put("payList", payList.toString());
        HttpCom.POST(NetRequestURL.payOrder, this, params, "payOrder");
    }

    @Override
    public void onSuccess(String result, String tag) {
        LogUtils.i(TAG, tag + ":" + result);
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.optInt("code");
            // Any code other than 1, for any tag, goes to ResponseCodeUtil with the reply's msg
            // and stops the chain at that step.
            if (code != 1) {
                ResponseCodeUtil.getInstance().responseDealWith(this, code, jsonObject.optString("msg"));
                return;
            }
            JSONObject data = jsonObject.optJSONObject("data");
            if (tag.equals("createOrder")) {
                // The goods name comes from XTPayModel again, not from the reply.
                showOrder(XTPayModel.Instance().order().getProductName(), data.optString("ordernumber"), data.optString("payamount"));
            } else if (tag.equals("getPayType")) {
                List<PayTypeBean> payTypeList = new ArrayList<>();
                JSONArray list = data.optJSONArray("list");
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject obj = list.optJSONObject(i);
                    PayTypeBean payTypeBean = new PayTypeBean();
                    payTypeBean.setPay_code(obj.optString("pay_code"));
                    payTypeBean.setPay_code_name(obj.optString("pay_code_name"));
                    payTypeBean.setPay_type(obj.optString("pay_type"));
                    payTypeBean.setMust_pwd(obj.optString("must_pwd"));
                    payTypeBean.setIcon(obj.optString("icon"));
                    payTypeBean.setMax_choose_num(obj.optString("max_choose_num"));
                    payTypeBean.setTotal(obj.optInt("total"));
                    // Every row starts with no vouchers, so getSurplus and pay can parse
                    // has_choose from the first pass.
                    payTypeBean.setHas_choose("0");
                    payTypeList.add(payTypeBean);
                }
                payTypeListAdapter = new PayTypeListAdapter(this, payTypeList, ordernumber);
                payTypeListView.setAdapter(payTypeListAdapter);
                // Runs once the adapter is in place: it sets the first amount still due, which
                // equals the order amount, and enables the third-party rows when that is above
                // zero.
                updateSurplus();
            } else if (tag.equals("getUserInfo")) {
                // Without a safety password nothing is paid: the dialog only offers MenuActivity
                // to set one, and paying needs another tap on pay.
                if (data.optJSONObject("userInfo").optInt("has_password") == 1) {
                    inputPasswordDialog = new InputPasswordDialog.Builder()
                            .setInputPasswordCallback(new InputPasswordCallback() {
                                @Override
                                public void inputPassword(String paymentPwd) {
                                    inputPasswordDialog.dismiss();
                                    payOrder(paymentPwd);
                                }
                            })
                            .show(this, getFragmentManager());
                } else {
                    confirmDialog = new ConfirmDialog.Builder()
                            .setTtile("设置安全密码")
                            .setContent("还未设置安全密码，现在去设置？")
                            .setOnCancleListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmDialog.dismiss();
                                }
                            })
                            .setOnConfirmListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmDialog.dismiss();
                                    startActivity(new Intent(XTChoosePayActivityOrder.this, MenuActivity.class));
                                }
                            })
                            .show(this, getFragmentManager());
                }
            } else if (tag.equals("payOrder")) {
                ArrayList<PayInfo> payUrlList = new ArrayList<>();
                JSONArray list = data.optJSONArray("payList");
                for (int i = 0; list != null && i < list.length(); i++) {
                    PayInfo payInfo = new PayInfo();
                    // Only each entry's result string is kept and passed on to XTPayActivity.
                    payInfo.setResult(list.optJSONObject(i).optString("result"));
                    payUrlList.add(payInfo);
                }
                Intent intent = new Intent(this, XTPayActivity.class);
                intent.putExtra("payUrlList", payUrlList);
                startActivityForResult(intent, REQUEST_PAY);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e(TAG, tag + ":数据解析异常");
        }
    }

    @Override
    public void onFailure(String errMsg, String tag) {
        LogUtils.e(TAG, tag + "--->onFailure:" + errMsg);
        // Any failed request shows the same toast and leaves the screen as it is; e.g. a failed
        // createOrder leaves the list empty and pay does nothing.
        ToastUtil.show(this, "网络异常");
    }

    @Override
    public void onCancelled(Callback.CancelledException e, String tag) {
        LogUtils.e(TAG, tag + ":取消网络请求");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode 1 from the picker changes anything; any other code leaves the row as it
        // was.
        if (requestCode == REQUEST_VOUCHER && resultCode == 1) {
            int position = data.getIntExtra("position", -1);
            PayTypeBean payTypeBean = (PayTypeBean) data.getSerializableExtra("payTypeBean");
            ArrayList<VoucherBean> vouchers = (ArrayList<VoucherBean>) data.getSerializableExtra("voucher_info");
            BigDecimal money = BigDecimal.ZERO;
            for (VoucherBean voucherBean : vouchers) {
                // Sums the voucher values, then rounds to two places: values 5 and 3 give "8.00".
                money = money.add(BigDecimal.valueOf(voucherBean.getMoney()));
            }
            String amount = money.setScale(2, RoundingMode.HALF_UP).toPlainString();
            // An empty selection sets has_choose to "0" and the amount to "0.00", so the row no
            // longer counts in getSurplus or payOrder.
            payTypeBean.setHas_choose(String.valueOf(vouchers.size()));
            payTypeBean.setStrSelect("已选" + vouchers.size() + "张 -￥" + amount);
            payTypeBean.setPay_amount(amount);
            // The position is the one sent to the picker, so the vouchers land under their own
            // row.
            voucherMap.put(position, vouchers);
            payTypeListAdapter.updateChangedItemBean(position, payTypeBean);
            updateSurplus();
        } else if (requestCode == REQUEST_PAY && resultCode == 666) {
            //XTPayActivity 已回调支付结果
            finish();
        }
    }

    //返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the screen closes only through the give-up
        // dialog or a finished payment.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showGiveUpDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //确认放弃支付：回调 "0" 并关闭
    private void showGiveUpDialog() {
        confirmDialog = new ConfirmDialog.Builder().setTtile("提示")
                .setContent("确认放弃支付")
                .setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                        // The game learns of the abandoned payment through XTPayModel's callback
                        // with "0" before the screen closes.
                        XTPayModel.Instance().getPck().callback("0");
                        finish();
                    }
                })
                .setOnCancleListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                })
                .show(this, getFragmentManager());
    }
}
