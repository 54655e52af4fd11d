/*
 * Shows an order confirmation screen for an in-game purchase. It creates a prepaid order on the
 * server and splits the price across vouchers, a coupon, a member discount, account balance and a
 * third-party method. The server reply passes through setOrderBody into
 * refreshPayMethodEnableStatus, which turns the methods on and loads the voucher list and then the
 * coupon list. Every price change runs the chain updatePayPriceVoucher, updatePayPriceCoupon,
 * updatePayPriceDiscount and updatePayPriceOrder, and each step writes its share into
 * payMethodMerged. That map is later serialized as the payList parameter. The pay button then
 * passes phone, security-code and password checks, a method selector, and either a QR code dialog
 * or WebPayFragment; onPayResult reports 1 or 0 to the registered callback and closes the screen.
 */
package com.ixtalor.sdk.ui.goods;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.image.ImageManagerImpl;
import com.ixtalor.sdk.core.provider.ApplicationWrapper;
import com.ixtalor.sdk.core.util.BigDecimalHelper;
import org.xutils.common.util.KeyValue;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.StatusBarHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.WaterMarkHelper;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.sdk.open.api.OnLogoutCallbacks;
import com.ixtalor.sdk.open.api.OnRechargeResultCallbacks;
import com.ixtalor.sdk.open.api.core.CoreDispatcher;
import com.ixtalor.sdk.open.data.AuthResult;
import com.ixtalor.sdk.open.data.OrderBody;
import com.ixtalor.sdk.ui.addiction.AntiAddictionProvider;
import com.ixtalor.sdk.ui.addiction.IAntiAddictionProvider;
import com.ixtalor.sdk.ui.auth.TokenExceedAlertDialog;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.common.MsgAlertDialog;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.Constant;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.Account;
import com.ixtalor.sdk.ui.data.model.GamePropOrder;
import com.ixtalor.sdk.ui.data.model.GameRechargeUseCoupon;
import com.ixtalor.sdk.ui.data.model.GameRechargeUseVoucher;
import com.ixtalor.sdk.ui.data.model.OrderPayMerged;
import com.ixtalor.sdk.ui.data.model.OrderPayUrl;
import com.ixtalor.sdk.ui.data.model.PayMethodOptions;
import com.ixtalor.sdk.ui.data.model.PayMethodOptions.PayList;
import com.ixtalor.sdk.ui.goods.adapter.OrderPayCouponAdapter;
import com.ixtalor.sdk.ui.goods.adapter.OrderPayVoucherAdapter;
import com.ixtalor.sdk.ui.payment.PayCompletedAlertDialog;
import com.ixtalor.sdk.ui.payment.PayMethodSelectorDialog;
import com.ixtalor.sdk.ui.payment.ScanQRCodePayDialog;
import com.ixtalor.sdk.ui.payment.SecurityPayCodeDialog;
import com.ixtalor.sdk.ui.payment.WebPayFragment;
import com.ixtalor.sdk.ui.payment.callback.OnPayResultCallback;
import com.ixtalor.sdk.ui.realname.IRealNameAuthProvider;
import com.ixtalor.sdk.ui.realname.OnRealNameAuthResultCallback;
import com.ixtalor.sdk.ui.realname.RealNameAuthProvider;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the real-name callback so that a finished verification retries order creation. It
 * also implements the pay-result callback so that WebPayFragment can report back through
 * onPayResult.
 */
public class RechargeFragment extends BaseDialogFragment implements
        OnRealNameAuthResultCallback, OnPayResultCallback {

    /**
     * The caller's order, read from the arguments in initData; its order number, names,
     * description and price go into the order request.
     */
    private OrderBody orderBody;
    private LoadingDialogWrapper loadingDialog;
    /**
     * The full order price as a double; every remaining-amount calculation subtracts from this
     * value.
     */
    private double orderPayPrice;

    /**
     * Stores the order under the same key that initData reads back, so the two keys must stay
     * equal.
     */
    public static Bundle toBundle(OrderBody body) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("order_pay_params", body);
        return bundle;
    }

    private TextView tvOver;
    private TextView tvWelfareCoin;
    private ImageView ivGameIcon;
    private TextView tvOrderNumber;
    private TextView tvGameName;
    private TextView tvPropsName;
    private TextView tvOrderPrice;

    private RelativeLayout layoutVoucherPay;
    private RelativeLayout layoutCouponPay;
    private RelativeLayout layoutDiscountPay;
    private TextView tvDiscount;
    private TextView tvDiscountPrice;
    private RelativeLayout layoutOverPay;
    private TextView tvOverPayPrice;
    private TextView tvPayPrice;
    private TextView tvPay;

    private TextView tvVoucherNum;
    private ListView listViewVoucher;
    /**
     * Holds the voucher rows and the current multi-selection; getSelectedVouchers feeds
     * updatePayPriceVoucher.
     */
    private final OrderPayVoucherAdapter voucherAdapter = new OrderPayVoucherAdapter();

    private TextView tvCouponNum;
    private ListView listViewCoupon;
    /**
     * Holds the coupon rows; its getSelected result is the single coupon passed to
     * updatePayPriceCoupon.
     */
    private final OrderPayCouponAdapter couponAdapter = new OrderPayCouponAdapter();

    /**
     * Maps each chosen pay code to the amount that method covers. Keys are the KEY_ constants and
     * the code picked in the method selector. The discount and money entries are derived from the
     * others, so each recalculation removes and rebuilds them. The whole map is sent as payList
     * when pay links are requested.
     */
    private final ConcurrentHashMap<String, OrderPayMerged> payMethodMerged = new ConcurrentHashMap<>();

    /**
     * A single instance reused on every retry; each show first dismisses it if it is visible.
     */
    private final OrderCreateFailureDialog createFailureDialog = new OrderCreateFailureDialog();

    @Override
    protected String getLayoutResName() {
        return "xt_activity_order_pay";
    }

    @Override
    protected String dialogStyle() {
        return "XTSDK.ThemeOverlay.FullScreen.AlertDialog";
    }

    @Override
    protected void initView(View view) {
        // The dialog cannot be cancelled directly; the key listener set in initData handles back
        // instead and reports a cancel.
        setCancelable(false);
        loadingDialog = LoadingDialogWrapper.create(getActivity());
        MaterialToolBar toolBar = findViewById(view, "game_order_pay_toolbar");
        toolBar.setTitle("订单确认");
        toolBar.setTitleSize(16);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.d("取消充值!");
                // Code 0 reports a cancel to the callback and closes the screen.
                onPayResult(0);
            }
        });
        String username = AccountManager.with().getUsername();
        // Draws the logged-in username as a watermark behind the page.
        WaterMarkHelper.setWaterMarkBackground(findViewById(view, "xt_layout_watermark"), username);

        tvOver = findViewById(view, "xt_tv_over");
        tvWelfareCoin = findViewById(view, "xt_tv_welfare_coin");
        ivGameIcon = findViewById(view, "xt_iv_game_icon");
        tvOrderNumber = findViewById(view, "xt_tv_order_number");
        tvGameName = findViewById(view, "xt_tv_game_name");
        tvPropsName = findViewById(view, "xt_tv_props_name");
        tvOrderPrice = findViewById(view, "xt_tv_price");

        layoutVoucherPay = findViewById(view, "xt_layout_voucher_pay");
        layoutCouponPay = findViewById(view, "xt_layout_coupon_pay");
        layoutDiscountPay = findViewById(view, "xt_layout_discount_pay");
        tvDiscount = findViewById(view, "xt_tv_discount");
        tvDiscountPrice = findViewById(view, "xt_tv_discount_price");
        layoutOverPay = findViewById(view, "xt_layout_over_pay");
        tvOverPayPrice = findViewById(view, "xt_tv_over_pay_price");
        tvPayPrice = findViewById(view, "xt_tv_pay_amount");
        tvPay = findViewById(view, "xt_tv_pay");

        tvVoucherNum = findViewById(view, "xt_tv_voucher_num");
        listViewVoucher = findViewById(view, "xt_list_view_voucher");
        listViewVoucher.setAdapter(voucherAdapter);

        tvCouponNum = findViewById(view, "xt_tv_coupon_num");
        listViewCoupon = findViewById(view, "xt_list_view_coupon");
        listViewCoupon.setAdapter(couponAdapter);

        //设置点击事件
        initListener();

        // Any change in the voucher selection reprices the whole chain from the voucher step. The
        // listener's own total and count are ignored in favour of the adapter's selected list.
        voucherAdapter.setOnSelectionChangeListener(new OrderPayVoucherAdapter.OnSelectionChangeListener() {
            @Override
            public void onSelectionChanged(double totalSelectedAmount, int selectedCount) {
                updatePayPriceVoucher(voucherAdapter.getSelectedVouchers());
            }
        });
    }

    /**
     * Wires the expand toggles, the list selections, the balance toggle and the pay button; it
     * relies on the view fields already looked up in initView.
     */
    private void initListener() {
        tvVoucherNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each header tap flips its list between shown and gone and swaps the arrow
                // drawable to match; the coupon header below works the same way.
                int visibility = listViewVoucher.getVisibility();
                if (visibility == View.VISIBLE) {
                    listViewVoucher.setVisibility(View.GONE);
                    setTextDrawableRight(getDrawable("xt_wallet_down"), tvVoucherNum);
                } else {
                    listViewVoucher.setVisibility(View.VISIBLE);
                    setTextDrawableRight(getDrawable("xt_wallet_up"), tvVoucherNum);
                }
            }
        });

        listViewVoucher.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter handles the selection itself; the price update arrives through the
                // selection listener set in initView.
                voucherAdapter.setVoucherSelectStatus(position, getActivity());
            }
        });

        tvCouponNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int visibility = listViewCoupon.getVisibility();
                if (visibility == View.VISIBLE) {
                    listViewCoupon.setVisibility(View.GONE);
                    setTextDrawableRight(getDrawable("xt_wallet_down"), tvCouponNum);
                } else {
                    listViewCoupon.setVisibility(View.VISIBLE);
                    setTextDrawableRight(getDrawable("xt_wallet_up"), tvCouponNum);
                }
            }
        });

        listViewCoupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter runs the callback after changing the selection. The chain then
                // restarts at the coupon step, so the voucher entry already in the map is kept.
                couponAdapter.setCouponSelectStatus(position, new Runnable() {
                    @Override
                    public void run() {
                        updatePayPriceCoupon(couponAdapter.getSelected());
                    }
                });
            }
        });

        layoutOverPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unselecting drops the balance entry at once. In both cases updatePayPriceOrder
                // recomputes, and when the row is selected it adds a money entry sized to what is
                // still owed.
                if (layoutOverPay.isSelected()) {
                    layoutOverPay.setSelected(false);
                    payMethodMerged.remove(KEY_MONEY_PAY);
                } else {
                    layoutOverPay.setSelected(true);
                }
                updatePayPriceOrder();
            }
        });

        tvPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Until the prepaid order exists, the button retries creation instead of paying,
                // because getOrderPayUrl sends the server order number.
                if(isCreateOrderCompleted) {
                    // 余额支付
                    if (payMethodMerged.containsKey(KEY_MONEY_PAY)
                            || payMethodMerged.containsKey(KEY_BALANCE_PAY)) {
                        // Reached when balance or vouchers are used: these need a bound phone and
                        // then the security-code checks. Payments that use only a coupon, the
                        // discount or nothing go straight to method selection with an empty pay
                        // token.
                        if (!AccountManager.with().hasMobile()) {
                            showConfirmDialog("还未绑定手机号，现在去绑定?");
                            return;
                        }
                        checkCode();
                    } else { // 第三方支付
                        LogHelper.d("不使用平台支付方式直接使用微信或者支付宝支付");
                        showThirdPartyPay("");
                    }
                }else{
                    createPaidOrder();
                }

            }
        });
    }

    /**
     * 是否设置安全密码
     */
    private void checkCode() {
        // Fetches the account with the current token. Code 1 with a security code set goes on to
        // checkSecurityPayCode, while code 1 without one asks the player to set it. 1001 shows the
        // token-expired dialog, and any other code shows the server message.
        HashMap<String, String> params = new HashMap<>();
        params.put("token", AccountManager.with().getToken());
        ClientRequest.with().post(HostConstants.getUserInfo, params, new Callback.PrepareCallback<String, ResultBody<Account>>() {
            @Override
            public ResultBody<Account> prepare(String rawResult) throws Throwable {
                return Account.format(rawResult);
            }

            @Override
            public void onSuccess(ResultBody<Account> result) {
                if (result.getCode() == 1) {
                    if (result.getData().hasSecurityCode()) {
                        checkSecurityPayCode();
                    } else {
                        showConfirmDialog("还未设置安全密码，现在去设置?");
                    }
                } else if (result.getCode() == 1001) {
                    TokenExceedAlertDialog.show(getActivity());
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastHelper.show("网络错误");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // A cancelled request is only logged; the screen stays open and the player can
                // press pay again.
                LogHelper.e(cex.getMessage());
            }
        });
    }

    /**
     * setCompoundDrawables draws nothing unless bounds are set, so the bounds are taken from the
     * drawable's minimum size. A null drawable leaves the current one in place.
     */
    private void setTextDrawableRight(Drawable drawable, TextView textView) {
        if (drawable == null) {
            return;
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(null, null,
                drawable, null);
    }

    @Override
    protected void initData() {
        // Applies the full-screen layout as soon as the dialog exists.
        setDialogWindowSize();
        // Missing arguments fall back to an empty bundle rather than null.
        Bundle bundle = (getArguments() != null) ? getArguments() : Bundle.EMPTY;

        // 接收传过来的值，订单数据
        orderBody = bundle.getParcelable("order_pay_params");

        //订单金额
        String price = orderBody.getProductPrice().toString();
        // The price is parsed from the product price's string form, and the log lines before and
        // after record both forms.
        LogHelper.e("shadow,string" + price);
        orderPayPrice = new Double(price);
        LogHelper.e("shadow,double" + orderPayPrice);


        // The header shows the caller's order number. The server order number stored by
        // setOrderBody is a separate value.
        tvOrderNumber.setText(String.format("订单编号:  %s", orderBody.getCpNumber()));
        tvGameName.setText(orderBody.getGameName());
        tvPropsName.setText(orderBody.getProductName());
        // Both labels start at the full price. With isSub true, moneyFormat adds a cent to a value
        // with more than two decimals before truncating.
        tvOrderPrice.setText(String.format("￥%s", moneyFormat(orderPayPrice,true)));
        tvPayPrice.setText(String.format("￥%s", moneyFormat(orderPayPrice,true)));

        //防沉迷与实名认证
        iAntiAddictionAction = new AntiAddictionProvider();
        // Both providers exist before the first order request, because its failure dialog and the
        // code 302 path use them.
        iRealNameAuthAction = new RealNameAuthProvider();
        iRealNameAuthAction.setOnRealNameAuthResultCallback(this);

        //创建订单
        createPaidOrder();

        // A logout reported through CoreDispatcher closes this screen without sending a pay
        // result.
        CoreDispatcher.with().register(new OnLogoutCallbacks() {
            @Override
            public void onCallback(int code) {
                dismiss();
            }
        });

        // Back is consumed and treated as a cancel with code 0; other keys pass through.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    onPayResult(0);
                    return true;
                }
                return false;
            }
        });

        LogHelper.d("orderPayPrice:"+orderPayPrice);
        // Tells the voucher adapter that selections may total at most the order price.
        voucherAdapter.setMaxAllowedAmount(orderPayPrice);
    }

    private IAntiAddictionProvider iAntiAddictionAction;
    private IRealNameAuthProvider iRealNameAuthAction;
    /**
     * Iteration in onPayResult walks a snapshot of this copy-on-write set, so replacing the
     * callback meanwhile does not disturb it.
     */
    private final CopyOnWriteArraySet<OnRechargeResultCallbacks> onRechargeResultCallbacks = new CopyOnWriteArraySet<>();

    /**
     * Replaces any earlier callback, so only the latest one receives pay results.
     */
    public void setOnRechargeResultCallbacks(OnRechargeResultCallbacks callbacks) {
        onRechargeResultCallbacks.clear();
        onRechargeResultCallbacks.add(callbacks);
    }

    /**
     * The basic and extended method lists from the order reply, handed together to the method
     * selector.
     */
    private final List<PayList> payList = new ArrayList<>();
    private final List<PayList> payExtendList = new ArrayList<>();
    /**
     * The balance text from the order reply. It is zero until then, so the balance row stays
     * hidden.
     */
    private String balance = "0.00";
    /**
     * Discount level; the discount step reduces what remains by remaining times (1 - app_discount
     * / 10), which is zero at 10. The value stays 10 until the order reply arrives.
     */
    private double app_discount = 10;
    /**
     * The server order number from the order reply, sent when pay links are requested.
     */
    private String ordernumber = "";

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied here and on configuration change, so the window stays full screen after
        // resuming or rotating.
        setDialogWindowSize();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize();
    }

    @Override
    public void onDestroyView() {
        // Because the set is cleared first, a pay result fired after the view is gone reaches no
        // callback.
        onRechargeResultCallbacks.clear();
        super.onDestroyView();
    }

    /**
     * Makes the window full screen with a white translucent status bar and a white content
     * background; it does nothing before the dialog exists.
     */
    private void setDialogWindowSize() {
        if (getDialog() == null) {
            return;
        }
        final Window window = getDialog().getWindow();
        if (window != null) {
            StatusBarHelper.translucent(window, Color.WHITE);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            if (getView() != null) {
                getView().setBackgroundColor(Color.WHITE);
            }
        }
    }

    /**
     * Set only in setOrderBody; until then the pay button retries order creation.
     */
    private boolean isCreateOrderCompleted = false;

    /**
     * 创建预支付订单
     */
    private void createPaidOrder() {
        LogHelper.e("创建预支付单");
        //如果未认证
        Account account = AccountManager.with().getAccount();
        if(account != null) {
            if (account.getIdCardStatus() != 0 && !account.isRealNameAuth()) {
                LogHelper.e("玩家未实名，创建预支付单失败！");
                showOrderCreateFailureDialog();
                return;
            }
        }

        String uid = AccountManager.with().getUid();
        String token = (account != null)?account.getToken():"";
        // Without a token or uid, the request is not sent and nothing is shown.
        if (TextHelper.isEmpty(token)) {
            return;
        }
        if (TextHelper.isEmpty(uid)) {
            return;
        }

        Map<String, String> param = new HashMap<>();
        param.put("uid", uid);
        param.put("token", token);
        param.put("cpnumber", orderBody.getCpNumber());
        param.put("goods_name", orderBody.getProductName());
        param.put("goods_desc", orderBody.getProductDesc());
        // The price is sent as its string form, the same value the header displays.
        param.put("orderamount", String.valueOf(orderBody.getProductPrice()));
        ClientRequest.with().post(HostConstants.createSpendOrderNews, param, new Callback.PrepareCallback<String, ResultBody<GamePropOrder>>() {
            @Override
            public ResultBody<GamePropOrder> prepare(String rawResult) throws Throwable {
                return GamePropOrder.format(rawResult);
            }

            @Override
            public void onSuccess(ResultBody<GamePropOrder> result) {
                // Code 1 loads the order, and 301 shows the verification dialog. 302 checks online
                // time and passes along the server message, 1001 reports an expired token, and any
                // other code shows the message as a toast.
                if (result.getCode() == 1) {
                    setOrderBody(result.getData());
                } else if (result.getCode() == 301) {
                    showOrderCreateFailureDialog();
                } else if (result.getCode() == 302) {
                    checkPlayerOnlineTime(result.getMsg());
                } else if (result.getCode() == 1001) {
                    TokenExceedAlertDialog.show(getActivity());
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastHelper.show("网络异常");
                LogHelper.e(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                ToastHelper.show("网络异常");
                LogHelper.e(cex.getMessage());
            }
        });
    }

    @Override
    public void showAntiAddictionAlertDialog() {
        // Closes the failure dialog first so the two dialogs do not stack, then tells the provider
        // whether an id card is on file.
        if (createFailureDialog.isVisible()) {
            createFailureDialog.dismissAllowingStateLoss();
        }
        String idCard = AccountManager.with().getIdCard();
        iAntiAddictionAction.showAntiAddictionAlertDialog(getActivity(), !idCard.isEmpty(),true);
    }

    /**
     * Dismissing and then showing gives a fresh display of the same instance; the two listeners
     * are attached after showing.
     */
    private void showOrderCreateFailureDialog() {
        if (createFailureDialog.isVisible()) {
            createFailureDialog.dismissAllowingStateLoss();
        }
        createFailureDialog.showDialog(getFragmentManager());
        createFailureDialog.setOnToAuthListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unverified players get the real-name dialog as visitors. Players the account
                // already marks as verified only need a pi, fetched by getUserPi, before ordering
                // again.
                if (!AccountManager.with().isRealNameAuth()) {
                    iRealNameAuthAction.setVisitors(true).setOnlineTimeOut(false).showRealNameAuthDialog(getActivity(), false);
                } else {
                    getUserPi(); //验证过生成用户pi
                }
            }
        });
        createFailureDialog.setOnCancelAuthListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining verification ends the purchase with code 0.
                onPayResult(0);
            }
        });
    }

    @Override
    public void onRealNameAuthCompleted(int authState, String pi, String realName, String idCard) {
        if (createFailureDialog.isVisible()) {
            createFailureDialog.dismissAllowingStateLoss();
        }

        LogHelper.e("实名认证完成");
        // Verification is done, so order creation is tried again with the updated account.
        createPaidOrder();
    }

    @Override
    public void onRealNameAuthCancel(boolean isAuth, boolean isVisitors, boolean isOnlineTimeOut) {
        // Cancelling verification only hides the failure dialog; the screen stays open and the pay
        // button retries the order.
        if (createFailureDialog.isVisible()) {
            createFailureDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * 用户登录实名认证
     */
    private void getUserPi() {
        // Needs a logged-in account with a token; otherwise no request is sent.
        final Account account = AccountManager.with().getAccount();
        if (account == null || TextHelper.isEmpty(account.getToken())) {
            return;
        }

        final String realName = account.getRealName();
        final String idCard = account.getIdCard();

        HashMap<String, String> params = new HashMap<>();
        params.put("idcard", idCard);
        params.put("realname", realName);
        params.put("token", account.getToken());
        ClientRequest.with().post(HostConstants.getUserPi, params, new Callback.PrepareCallback<String, ResultBody<Pair<Integer, String>>>() {

            @Override
            public ResultBody<Pair<Integer, String>> prepare(String rawResult) throws Throwable {
                // Reads code and msg; when data is an object, it also reads real_status and pi as
                // a pair. Without data, the result carries no pair.
                JSONObject rawJson = new JSONObject(rawResult);
                int code = rawJson.optInt("code");
                String msg = rawJson.optString("msg");
                if (rawJson.has("data") && rawJson.optJSONObject("data") != null) {
                    JSONObject dataJson = rawJson.optJSONObject("data");
                    int realStatus = dataJson.optInt("real_status");
                    String pi = dataJson.optString("pi");
                    return ResultBody.create(Pair.create(realStatus, pi), code, msg);
                }
                return ResultBody.create(code, msg);
            }

            @Override
            public void onSuccess(ResultBody<Pair<Integer, String>> result) {
                if (result.getCode() == 1) {
                    String pi = result.getData().second;
                    // Saves the name, id card and pi on the local account before reporting success
                    // and retrying the order.
                    AccountManager.with().modifyAccount(new KeyValue("real_name", realName), new KeyValue("id_card", idCard), new KeyValue("pi", pi));
                    setRealNameAuthCompleted(account);
                } else {
                    // Any code other than 1, as well as an error or cancel, reports failure with
                    // code -1 and shows the failure dialog again.
                    setRealNameAuthFailure();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                setRealNameAuthFailure();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                setRealNameAuthFailure();
            }
        });
    }

    private void setRealNameAuthCompleted(Account account) {
        // Builds a success result from the stored account and the play token, publishes it through
        // CoreDispatcher, then retries order creation.
        AuthResult result = new AuthResult();
        result.setCode(1);
        result.setUid(AccountManager.with().getUid());
        result.setNickname(account.getNickname());
        result.setToken(AccountManager.with().getUserPlayToken());
        result.setIdCard(account.getIdCard());
        result.setRealName(account.getRealName());
        CoreDispatcher.with().setRealNameAuthResult(result);
        createPaidOrder();
    }

    private void setRealNameAuthFailure() {
        CoreDispatcher.with().setRealNameAuthResult(AuthResult.buildRealNameAuthResult(-1));
        showOrderCreateFailureDialog();
    }

    /**
     * 加载订单
     *
     * @param data 订单数据
     */
    private void setOrderBody(GamePropOrder data) {
        // Marks the order as created and stores the server order number. It then shows the icon,
        // balance and welfare coins, and replaces both pay lists before the methods are enabled.
        LogHelper.e("预支付单创建完成，设置订单数据");
        isCreateOrderCompleted = true;
        ordernumber = data.getOrderNumber();
        ImageManagerImpl.with().bind(ivGameIcon, data.getGameIcon(), ApplicationWrapper.getImageDefaultOption());
        // The discount value goes through BigDecimalHelper. For example, a value of 8 later leaves
        // the player paying 80 percent of what remains after vouchers and coupon.
        app_discount = BigDecimalHelper.format(data.getAppDiscount().getValue()).doubleValue();

        String welfare = data.getWelfare();
        balance = data.getBalance();
        tvOver.setText(balance);
        tvWelfareCoin.setText(welfare);
        payList.clear();
        payList.addAll(data.getPayList());
        payExtendList.clear();
        payExtendList.addAll(data.getPayListExtend());

        refreshPayMethodEnableStatus(data.getPayListExtend());
    }

    /**
     * Pay codes used both as server codes in the extended list and as keys in payMethodMerged.
     */
    private static final String KEY_BALANCE_PAY = "balancepay";
    private static final String KEY_COUPON_PAY = "couponpay";
    private static final String KEY_MONEY_PAY = "moneypay";
    private static final String KEY_DISCOUNT_PAY = "discountpay";


    /**
     * Which platform methods the server allows for this order. They are false until
     * refreshPayMethodEnableStatus sets them, and note that isBalancePayEnable follows moneypay
     * while isVoucherPayEnable follows balancepay.
     */
    private boolean isBalancePayEnable = false;
    private boolean isDiscountPayEnable = false;
    private boolean isCouponPayEnable = false;
    private boolean isVoucherPayEnable = false;

    /**
     * 刷新支付方式状态
     */
    private void refreshPayMethodEnableStatus(List<PayList> data) {
        // A code missing from the list leaves its flag unchanged, and a repeated code takes the
        // value of its last entry.
        for (PayList extend : data) {
            switch (extend.getPayCode()) {
                // 余额支付对应 moneypay，代金券支付对应 balancepay
                case KEY_MONEY_PAY:
                    isBalancePayEnable = extend.isPayStatus();
                    break;
                case KEY_DISCOUNT_PAY:
                    isDiscountPayEnable = extend.isPayStatus();
                    break;
                case KEY_COUPON_PAY:
                    isCouponPayEnable = extend.isPayStatus();
                    break;
                case KEY_BALANCE_PAY:
                    isVoucherPayEnable = extend.isPayStatus();
                    break;
            }
        }

        // The voucher request starts the coupon request from its own callbacks, so the coupon list
        // loads after the voucher reply. With neither list enabled, the price chain runs at once
        // with no vouchers.
        layoutVoucherPay.setVisibility(isVoucherPayEnable ? View.VISIBLE : View.GONE);
        if(isVoucherPayEnable){
            getVoucherList();
        } else if (isCouponPayEnable) {
            getCouponList();
        } else {
            updatePayPriceVoucher(null);
        }

        layoutCouponPay.setVisibility(isCouponPayEnable ? View.VISIBLE : View.GONE);

        //玩家享有折扣，显示折扣支付选项
        if ((isDiscountPayEnable) && (app_discount != 10)) {
            // Shown only when discount pay is allowed and app_discount is not 10, since a level of
            // 10 gives a zero reduction.
            layoutDiscountPay.setVisibility(View.VISIBLE);
            tvDiscount.setText(String.format("折扣(%s折)", app_discount));
        } else {
            layoutDiscountPay.setVisibility(View.GONE);
        }

        // The balance row appears, already selected, when money pay is allowed and the balance is
        // above zero. The next run of updatePayPriceOrder then adds the money entry.
        double balanceDouble = BigDecimalHelper.format(balance).doubleValue();
        boolean overPayFlag = isBalancePayEnable && (balanceDouble > 0);
        layoutOverPay.setVisibility(overPayFlag ? View.VISIBLE : View.GONE);
        layoutOverPay.setSelected(overPayFlag);
    }

    /**
     * 获取代金券数据
     */
    private void getVoucherList() {
        // Needs a token; without one, neither list loads and no price chain runs from here.
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            return;
        }
        // Requests only the first page and sends the order amount along.
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("page", "1");
        map.put("orderamount", String.valueOf(orderPayPrice));

        ClientRequest.with().post(HostConstants.getVouchersList, map, new Callback.PrepareCallback<String, ResultBody<Pair<Integer, List<GameRechargeUseVoucher>>>>() {
            @Override
            public ResultBody<Pair<Integer, List<GameRechargeUseVoucher>>> prepare(String rawResult) throws Throwable {
                LogHelper.d("代金券："+rawResult);
                return GameRechargeUseVoucher.format(rawResult);
            }

            @Override
            public void onSuccess(ResultBody<Pair<Integer, List<GameRechargeUseVoucher>>> result) {
                // The coupon request starts before this reply is processed, in every outcome, so
                // coupons always load after vouchers.
                if(isCouponPayEnable){
                    getCouponList();
                }

                if (result.getCode() == 1) {
                    // first is the usable count shown in the header and second holds the rows; an
                    // empty list collapses the section.
                    int num = result.getData().first;
                    tvVoucherNum.setText(String.format("共%s张可用",num));
                    List<GameRechargeUseVoucher> data = result.getData().second;
                    if (data != null && !data.isEmpty()) {
                        listViewVoucher.setVisibility(View.VISIBLE);
                        setTextDrawableRight(getDrawable("xt_wallet_up"), tvVoucherNum);
                        voucherAdapter.setData(data);
                    }else {
                        listViewVoucher.setVisibility(View.GONE);
                        setTextDrawableRight(getDrawable("xt_wallet_down"), tvVoucherNum);
                    }
                }else {
                    tvVoucherNum.setText("共0张可用");
                    listViewVoucher.setVisibility(View.GONE);
                }
                // Reprices from whatever the adapter has selected after loading.
                updatePayPriceVoucher(voucherAdapter.getSelectedVouchers());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogHelper.e("代金券："+ex.getMessage());
                tvVoucherNum.setText("共0张可用");
                // On error or cancel, the adapter is emptied and the chain runs with an empty
                // voucher list, which removes the voucher entry.
                voucherAdapter.clear();
                listViewVoucher.setVisibility(View.GONE);
                updatePayPriceVoucher(new ArrayList<GameRechargeUseVoucher>());
                if(isCouponPayEnable){
                    getCouponList();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                LogHelper.e("代金券："+cex.getMessage());
                tvVoucherNum.setText("共0张可用");
                voucherAdapter.clear();
                listViewVoucher.setVisibility(View.GONE);
                updatePayPriceVoucher(new ArrayList<GameRechargeUseVoucher>());
                if(isCouponPayEnable){
                    getCouponList();
                }
            }
        });
    }

    /**
     * 获取优惠券数据
     */
    private void getCouponList() {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("page", "1");
        map.put("orderamount", String.valueOf(orderPayPrice));
        ClientRequest.with().post(HostConstants.getCouponList, map, new Callback.PrepareCallback<String, ResultBody<Pair<Integer,List<GameRechargeUseCoupon>>>>() {
            @Override
            public ResultBody<Pair<Integer,List<GameRechargeUseCoupon>>> prepare(String rawResult) throws Throwable {
                return GameRechargeUseCoupon.format(rawResult);
            }

            @Override
            public void onSuccess(ResultBody<Pair<Integer,List<GameRechargeUseCoupon>>> result) {
                if (result.getCode() == 1) {
                    int num = result.getData().first;
                    tvCouponNum.setText(String.format("共%s张可用",num));
                    List<GameRechargeUseCoupon> data = result.getData().second;
                    if (data != null && !data.isEmpty()) {
                        listViewCoupon.setVisibility(View.VISIBLE);
                        setTextDrawableRight(getDrawable("xt_wallet_up"), tvCouponNum);
                        if(data.size() > 0){
                            // The first coupon is preselected before the adapter receives the
                            // list.
                            data.get(0).setSelected(true);
                        }
                        couponAdapter.setData(data);
                    }else {
                        listViewCoupon.setVisibility(View.GONE);
                        setTextDrawableRight(getDrawable("xt_wallet_down"), tvCouponNum);
                    }

                    // A coupon worth at least the product price covers the order alone, so voucher
                    // choices are cleared and the voucher entry is removed. For example, a coupon
                    // of 30 on an order of 30 does this.
                    GameRechargeUseCoupon selected = couponAdapter.getSelected();
                    if(selected != null){
                        if (BigDecimalHelper.format(selected.getAmount()).doubleValue() >= orderBody.getProductPrice().doubleValue()){
                            voucherAdapter.resetSelectStatus();
                            updatePayPriceVoucher(null);
                        }
                    }

                }else {
                    tvCouponNum.setText("共0张可用");
                }
                // Runs the chain from the coupon step on every success; when nothing is selected,
                // the coupon step gets null and removes its entry.
                updatePayPriceCoupon(couponAdapter.getSelected());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogHelper.e("优惠券："+ex.getMessage());
                tvCouponNum.setText("共0张可用");
                // The adapter is emptied first, so the chain then runs without the failed coupons.
                couponAdapter.clear();
                listViewCoupon.setVisibility(View.GONE);
                updatePayPriceCoupon(couponAdapter.getSelected());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                LogHelper.e("优惠券："+cex.getMessage());
                tvCouponNum.setText("共0张可用");
                couponAdapter.clear();
                listViewCoupon.setVisibility(View.GONE);
                updatePayPriceCoupon(couponAdapter.getSelected());
            }
        });
    }


    /**
     * 检测玩家在线时长
     */
    private void checkPlayerOnlineTime(String msg) {
        // The msg parameter is the order-creation message, shown when the player is not over the
        // time limit.
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);
        ClientRequest.with().post(HostConstants.getUserIndulgeNew, map, new Callback.PrepareCallback<String, ResultBody<Integer>>() {
            @Override
            public ResultBody<Integer> prepare(String rawResult) throws Throwable {
                JSONObject rawJson = new JSONObject(rawResult);
                int code = rawJson.optInt("code");
                String msg = rawJson.optString("msg");
                if (rawJson.has("data") && rawJson.optJSONObject("data") != null) {
                    // The status comes from data.code, which is separate from the top-level code.
                    int statusCode = rawJson.optJSONObject("data").optInt("code");
                    return ResultBody.create(statusCode, code, msg);
                }
                return ResultBody.create(code, msg);
            }

            @Override
            public void onSuccess(ResultBody<Integer> result) {
                if ((result.getCode() == 1) && result.getData() != 0) {
                    showRealNamePlayerOnlineTimeOutDialog();
                } else {
                    // This msg is the method parameter from the order reply; the msg inside
                    // prepare is local to that method.
                    ToastHelper.show(msg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastHelper.show("网络异常");
                LogHelper.e(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                ToastHelper.show("网络异常");
                LogHelper.e(cex.getMessage());
            }
        });

    }

    private void showRealNamePlayerOnlineTimeOutDialog() {
        // Shows the provider's time-out dialog and closes this screen without sending a pay
        // result.
        iAntiAddictionAction.setVisitors(false).setOnlineTimeOut(false).setTimeOutType(false).showRealNamePlayerOnlineTimeOutDialog(getActivity());
        dismiss();
    }

    /**
     * 更新代金券支付价格
     */
    private void updatePayPriceVoucher(List<GameRechargeUseVoucher> selectedVouchers) {
        // The money and discount entries are derived from the others, so they are dropped before
        // the chain rebuilds them; otherwise the discount step would add in their old values.
        payMethodMerged.remove(KEY_MONEY_PAY);
        payMethodMerged.remove(KEY_DISCOUNT_PAY);
        if(isVoucherPayEnable && selectedVouchers != null && !selectedVouchers.isEmpty()){
            double totalVoucherAmount = 0;
            StringBuilder ids = new StringBuilder();
            for (GameRechargeUseVoucher data : selectedVouchers) {
                // Sums the remaining balances and joins the ids with a bar. For example, vouchers
                // with 10.5 and 5 left and ids 7 and 9 give amount 15.5 and ids 7|9.
                totalVoucherAmount+= Double.valueOf(data.getSurplusBalance());
                if(ids.length() > 0) {
                    ids.append("|");
                }
                ids.append(data.getId());
            }
            payMethodMerged.put(KEY_BALANCE_PAY, OrderPayMerged.create(KEY_BALANCE_PAY, String.valueOf(totalVoucherAmount),ids.toString()));
        }else {
            payMethodMerged.remove(KEY_BALANCE_PAY);
        }
        // Always continues to the coupon step with the adapter's current coupon.
        updatePayPriceCoupon(couponAdapter.getSelected());
    }

    /**
     * 更新优惠券支付价格
     */
    private void updatePayPriceCoupon(GameRechargeUseCoupon data) {
        payMethodMerged.remove(KEY_MONEY_PAY);
        payMethodMerged.remove(KEY_DISCOUNT_PAY);
        // The coupon entry carries the coupon amount and its id.
        if(isCouponPayEnable && data != null){
            payMethodMerged.put(KEY_COUPON_PAY,OrderPayMerged.create(KEY_COUPON_PAY, data.getAmount(),String.valueOf(data.getId())));
        }else {
            payMethodMerged.remove(KEY_COUPON_PAY);
        }

        updatePayPriceDiscount();
    }


    //计算优惠支付
    private void updatePayPriceDiscount(){
        // Applies only for levels strictly between 0 and 10; any other level removes the entry and
        // shows zero.
        if(isDiscountPayEnable && (app_discount > 0) && (app_discount < 10)){
            double payAmount =  0.00;
            // Sums the voucher, coupon and any third-party entries still in the map; the callers
            // in the chain have already removed the money and discount entries.
            for (Map.Entry<String, OrderPayMerged> entry : payMethodMerged.entrySet()) {
                OrderPayMerged data = entry.getValue();
                payAmount= BigDecimalHelper.add(payAmount,BigDecimalHelper.format(data.getPayAmount()));
            }
            OrderPayMerged disDataMerge = new OrderPayMerged();
            disDataMerge.setPayCode(KEY_DISCOUNT_PAY);

            // When those entries already cover the order, the discount is zero.
            if(payAmount >= orderPayPrice){
                tvDiscountPrice.setText("-￥0.00");
                disDataMerge.setPayAmount("0.00");
            }else {
                // For example, with an order of 100, a coupon of 20 and level 8, subPrice is 80
                // and appD is 0.8. discountPrice is then 64 and finalPrice is 16, so the discount
                // entry is 16 and 64 remains.
                double subPrice = BigDecimalHelper.subtract(orderPayPrice, payAmount);
                double appD = BigDecimalHelper.multiply(app_discount, 0.1);

                double discountPrice = BigDecimalHelper.multiply(subPrice, appD);
                double finalPrice = BigDecimalHelper.subtract(subPrice,discountPrice);

                disDataMerge.setPayAmount(String.valueOf(finalPrice));
                // isSub false truncates to two decimals without the extra cent.
                tvDiscountPrice.setText(String.format("-￥%s", moneyFormat(finalPrice,false)));
            }
            payMethodMerged.put(KEY_DISCOUNT_PAY,disDataMerge);
        }else {
            payMethodMerged.remove(KEY_DISCOUNT_PAY);
            tvDiscountPrice.setText("-￥0.00");
        }
        // Always ends with the order step, which adds any balance use and sets the amount due.
        updatePayPriceOrder();
    }


    /**
     * 更新支付价格
     */
    private void updatePayPriceOrder() {
        // Sums every entry. Each caller has removed the money entry or cleared the map before this
        // runs, so the sum excludes the previous balance share.
        double payAmount =  0.00;
        for (Map.Entry<String, OrderPayMerged> entry : payMethodMerged.entrySet()) {
            OrderPayMerged data = entry.getValue();
            payAmount= BigDecimalHelper.add(payAmount,BigDecimalHelper.format(data.getPayAmount()));
        }
        double balanceDouble = BigDecimalHelper.format(balance).doubleValue();
        // Balance is used only when money pay is allowed, the balance is positive and the balance
        // row is selected.
        boolean overPayFlag = isBalancePayEnable && (balanceDouble > 0) && layoutOverPay.isSelected();
        if (overPayFlag) {
            OrderPayMerged orderData = new OrderPayMerged();
            orderData.setPayCode(KEY_MONEY_PAY);
            // The other methods already cover the order, so the balance pays 0 and nothing is due.
            if(payAmount>= orderPayPrice){
                orderData.setPayAmount("0.0");
                tvOverPayPrice.setText("-￥0.00");
                tvPayPrice.setText("￥0.00");
            }else {
                double subPrice = BigDecimalHelper.subtract(orderPayPrice, payAmount);
                // For example, with an order of 100 and 36 already covered, a balance of 80 pays
                // 64 and 0 is due. A balance of 50 pays 50 and 14 is due.
                if (balanceDouble >= subPrice) {
                    orderData.setPayAmount(String.valueOf(subPrice));
                    tvOverPayPrice.setText(String.format("-￥%s", moneyFormat(subPrice,true)));
                    tvPayPrice.setText("￥0.00");
                } else {
                    orderData.setPayAmount(balanceDouble + "");
                    tvOverPayPrice.setText(String.format("-￥%s", moneyFormat(balanceDouble,true)));
                    tvPayPrice.setText(String.format("￥%s", moneyFormat(BigDecimalHelper.subtract(orderPayPrice, BigDecimalHelper.add(payAmount, balanceDouble)),true)));
                }
            }
            // The check-mark drawable beside the balance amount shows that balance is in use; the
            // branch below shows the normal icon.
            setTextDrawableRight(getDrawable("xt_wallet_pay_type_check"), tvOverPayPrice);
            payMethodMerged.put(KEY_MONEY_PAY, orderData);
        } else {
            payMethodMerged.remove(KEY_MONEY_PAY);
            tvOverPayPrice.setText("-￥0.00");
            setTextDrawableRight(getDrawable("xt_wallet_pay_type_normal"), tvOverPayPrice);
            // Without balance, the amount due is the price minus the other entries, shown as zero
            // when they cover it.
            if(payAmount>= orderPayPrice){
                tvPayPrice.setText("￥0.00");
            }else {
                tvPayPrice.setText(String.format("￥%s",moneyFormat(BigDecimalHelper.subtract(orderPayPrice, payAmount),true)));
            }
        }
    }

    /**
     * 检查是否设置了安全密码
     */
    private void checkSecurityPayCode() {
        // Needs a token; otherwise the pay button press ends here with nothing shown.
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        ClientRequest.with().post(HostConstants.checkFreePassword, map, new Callback.PrepareCallback<String, ResultBody<Boolean>>() {
            @Override
            public ResultBody<Boolean> prepare(String rawResult) throws Throwable {
                JSONObject rawJson = new JSONObject(rawResult);
                int code = rawJson.optInt("code");
                String msg = rawJson.optString("msg");
                if (rawJson.has("data") && rawJson.optJSONObject("data") != null) {
                    // optBoolean yields false when status is missing, which leads to the security
                    // code dialog.
                    boolean status = rawJson.optJSONObject("data").optBoolean("status");
                    return ResultBody.create(status, code, msg);
                }
                return ResultBody.create(code, msg);
            }

            @Override
            public void onSuccess(ResultBody<Boolean> result) {
                // With a true status, payment goes on with an empty pay token; false asks for the
                // code. Other codes end quietly and the player can press pay again.
                if (result.getCode() == 1) {
                    if (result.getData()) {
                        showThirdPartyPay("");
                    } else {
                        showSecurityPayCodeDialog();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastHelper.show("网络异常");
                LogHelper.e(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                ToastHelper.show("网络异常");
                LogHelper.e(cex.getMessage());
            }
        });
    }

    /**
     * 显示设置安全密码对话框
     */
    private void showConfirmDialog(String message) {
        new MsgAlertDialog.Builder().
                setTitle("提示")
                .setMessage(message)
                .setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the SDK menu and closes this screen without sending a pay result.
                        XTSDKApi.with().showMenu(true);
                        dismiss();
                    }
                }).show(getFragmentManager());


    }
    /**
     * 显示安全密码验证对话框
     */
    private void showSecurityPayCodeDialog() {
        SecurityPayCodeDialog dialog = new SecurityPayCodeDialog();
        dialog.showDialog(getFragmentManager(), SecurityPayCodeDialog.class.getSimpleName());
        // The entered code is passed through unchanged as the pay token.
        dialog.setOnCallback(new Callback.Callable<String>() {
            @Override
            public void call(String result) {
                showThirdPartyPay(result);
            }
        });
    }

    /**
     * 显示第三方支付方式选择对话框
     */
    private void showThirdPartyPay(final String payToken) {

        // Third-party entries from an earlier attempt are dropped and the chain rerun, so the sum
        // below covers only the platform methods.
        payMethodMerged.remove(Constant.PAYMENT_METHOD_ALIPAY);
        payMethodMerged.remove(Constant.PAYMENT_METHOD_WECHAT);
        updatePayPriceVoucher(voucherAdapter.getSelectedVouchers());

        //已选的平台支付金额
        double payAmount = 0.00;
        for (Map.Entry<String, OrderPayMerged> entry : payMethodMerged.entrySet()) {
            payAmount= BigDecimalHelper.add(payAmount,BigDecimalHelper.format(entry.getValue().getPayAmount()));
        }
        //最终还差多少金额支付
        double finalPrice = BigDecimalHelper.subtract(orderPayPrice,payAmount);
        // For example, with an order of 100 and platform entries of 36 plus 50 of balance, 14
        // remains, so the selector opens. A remainder of 0 or less skips the selector.
        if(finalPrice > 0){//还差钱，需要显示第三方
            // Captured before the selector opens; the chosen method is charged the order price
            // minus this platform total.
            final double discountPayAmount = payAmount;
            final PayMethodOptions options = new PayMethodOptions(payList, payExtendList);
            Bundle bundle = PayMethodSelectorDialog.toBundle(options);
            String tag = PayMethodSelectorDialog.class.getSimpleName();
            PayMethodSelectorDialog dialog = new PayMethodSelectorDialog();
            dialog.showDialog(getFragmentManager(), tag, bundle);
            dialog.setOnCallback(new Callback.Callable<PayList>() {
                @Override
                public void call(PayList result) {

                    if (payMethodMerged.containsKey(Constant.PAYMENT_METHOD_ALIPAY)) {
                        payMethodMerged.remove(Constant.PAYMENT_METHOD_WECHAT);
                    }

                    if (payMethodMerged.containsKey(Constant.PAYMENT_METHOD_WECHAT)) {
                        payMethodMerged.remove(Constant.PAYMENT_METHOD_ALIPAY);
                    }

                    String payCode = result.getPayCode();
                    double price = BigDecimalHelper.subtract(orderPayPrice,discountPayAmount);
                    // The chosen method is stored under its own pay code with the remaining
                    // amount.
                    payMethodMerged.put(payCode, OrderPayMerged.create(payCode,String.valueOf(price)));
                    // Decides between app payment and QR payment for the pay-link request.
                    boolean hasAliPayOrWeChatPay = checkHasAliPayOrWeChatPay(result);
                    getOrderPayUrl(payToken, hasAliPayOrWeChatPay);
                }
            });
        }else {//已经支付完了
            // The platform methods cover everything, so links are requested with
            // hasAliPayOrWeChatPay false, which sends is_client 1.
            getOrderPayUrl(payToken, false);
        }
    }

    /**
     * True only when the method is enabled and the matching app is installed: WeChat for the
     * WeChat code, and Alipay for any other code.
     */
    public boolean checkHasAliPayOrWeChatPay(PayList data) {
        boolean isWeChatPay = data.getPayCode().equals(Constant.PAYMENT_METHOD_WECHAT);
        if (isWeChatPay && data.isPayStatus()) {
            return Constant.isWeChatInstalled();
        } else if (!isWeChatPay && data.isPayStatus()) {
            return Constant.isAliPayInstalled();
        }
        return false;
    }

    /**
     * 请求支付订单链接
     */
    private void getOrderPayUrl(String payToken, boolean hasAliPayOrWeChatPay) {
        Map<String, String> map = new HashMap<>();
        // The order type is spend, and ordernumber is the server number from setOrderBody, not the
        // caller's number.
        map.put("order_type", "spend");
        map.put("pay_token", payToken);
        map.put("ordernumber", ordernumber);
        // is_client is 0 when hasAliPayOrWeChatPay is true and 1 otherwise; payList is the merged
        // map serialized by OrderPayMerged.
        map.put("is_client", hasAliPayOrWeChatPay ? "0" : "1");
        map.put("token", AccountManager.with().getToken());
        map.put("payList", OrderPayMerged.toConverter(payMethodMerged));

        // The loading dialog stays up until a reply, error or cancel arrives.
        loadingDialog.show();
        ClientRequest.with().post(HostConstants.payOrderNew, map, new Callback.PrepareCallback<String, ResultBody<List<OrderPayUrl>>>() {
            @Override
            public ResultBody<List<OrderPayUrl>> prepare(String rawResult) throws Throwable {
                JSONObject rawJson = new JSONObject(rawResult);
                int code = rawJson.optInt("code");
                String msg = rawJson.optString("msg");
                if (rawJson.has("data") && rawJson.optJSONArray("data") != null) {
                    List<OrderPayUrl> data = new ArrayList<>();
                    JSONArray array = rawJson.optJSONArray("data");
                    // Each data item becomes a name and result pair; a missing data array leaves
                    // the body without data.
                    for (int i = 0; i < (array != null ? array.length() : 0); i++) {
                        String name = array.optJSONObject(i).optString("name");
                        String result = array.optJSONObject(i).optString("result");
                        data.add(OrderPayUrl.create(name, result));
                    }
                    return ResultBody.create(data, code, msg);
                }
                return ResultBody.create(code, msg);
            }

            @Override
            public void onSuccess(ResultBody<List<OrderPayUrl>> result) {
                loadingDialog.dismiss();
                if (result.getCode() == 1) {
                    startNowPay(result.getData(), hasAliPayOrWeChatPay);
                } else {
                    // A failed request ends the purchase with code 0 and closes the screen.
                    onPayResult(0);
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                onPayResult(0);
                ToastHelper.show("网络异常");
                loadingDialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                onPayResult(0);
                ToastHelper.show("网络异常");
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * 开始支付
     */
    private void startNowPay(List<OrderPayUrl> result, boolean hasAliPayOrWeChatPay) {

        // Keeps only Alipay or WeChat entries that have a non-empty result.
        List<OrderPayUrl> thirdPartyPayList = new ArrayList<>();
        for (OrderPayUrl payUrl : result) {
            if ((TextHelper.isNotEmpty(payUrl.getResult()) && payUrl.hasAliPay())
                    || (TextHelper.isNotEmpty(payUrl.getResult()) && payUrl.hasWeChatPay())) {
                thirdPartyPayList.add(payUrl);
            }
        }

        // With no third-party link left, the platform methods have settled the order, so success
        // is reported.
        if (thirdPartyPayList.isEmpty()) {
            onPayResult(1);
            return;
        }

        // Without the app, the player pays through the QR code dialog. Otherwise WebPayFragment
        // opens the links and reports back through this fragment's onPayResult.
        if (!hasAliPayOrWeChatPay) {
            boolean isWeChatPay = isWeChatPayMethod(thirdPartyPayList);
            ScanQRCodePayDialog dialog = ScanQRCodePayDialog.show(getActivity(), isWeChatPay, ordernumber, thirdPartyPayList);
            dialog.setOnPayResultCallback(new Callback.Callable<ScanQRCodePayDialog.Result>() {
                @Override
                public void call(ScanQRCodePayDialog.Result status) {
                    // EXCEED shows the expiry notice; any other result goes to the completion
                    // dialog, as success only for COMPLETED.
                    if (status != ScanQRCodePayDialog.Result.EXCEED) {
                        showPayCompletedDialog(status == ScanQRCodePayDialog.Result.COMPLETED);
                    } else {
                        showPayTimeoutDialog();
                    }
                }
            });
        } else {
            String tag = WebPayFragment.class.getSimpleName();
            WebPayFragment fragment = new WebPayFragment();
            // Shown in the child fragment manager, so it belongs to this fragment.
            fragment.showDialog(getChildFragmentManager(), tag, WebPayFragment.toBundle(thirdPartyPayList));
            fragment.setOnPayResultCallbacks(this);
        }
    }

    /**
     * True when any usable entry is a WeChat one; the result is passed to the QR dialog.
     */
    private boolean isWeChatPayMethod(List<OrderPayUrl> data) {
        for (OrderPayUrl pay : data) {
            if (TextHelper.isNotEmpty(pay.getResult()) && pay.hasWeChatPay()) {
                return true;
            }
        }
        return false;
    }

    private void showPayCompletedDialog(boolean isSuccess) {
        PayCompletedAlertDialog dialog = PayCompletedAlertDialog.show(getFragmentManager(), isSuccess);
        dialog.setOnCompletedCallback(new Callback.Callable<Boolean>() {
            @Override
            public void call(Boolean result) {
                // A true result reports 1 and a false one reports 0.
                onPayResult(result ? 1 : 0);
            }
        });
    }

    private void showPayTimeoutDialog() {
        // Only shows a notice; this screen stays open and the chosen methods stay in the map.
        new MsgAlertDialog.Builder().setTitle("提示")
                .setMessage("二维码已失效，请重新支付！")
                .setCancelButtonEnable(false)
                .show(getFragmentManager());
    }

    @Override
    public void onPayResult(int code) {
        // Clears the chosen methods, notifies each registered callback with the code, then closes
        // the screen.
        payMethodMerged.clear();
        for (OnRechargeResultCallbacks consumer : onRechargeResultCallbacks) {
            consumer.onResult(code);
        }
        dismiss();
    }

    /**
     * Formats to at most two decimals by truncation. With isSub true and more than two decimals in
     * the double's string form, a cent is added first so the value rounds up. For example, 9.996
     * becomes 10.006 and prints 10, while isSub false prints 9.99; 5.0 prints 5 either way.
     */
    private String moneyFormat(double money,boolean isSub){
        String sMoney = String.valueOf(money);
        int length = 0;
        if(sMoney.indexOf(".") == -1){
            length = 0;
        }else {
            length = sMoney.length() - sMoney.indexOf(".") - 1;
        }
        // The digit count comes from String.valueOf, so 12.5 counts 1 and gets no extra cent.
        if(length > 2 && isSub){
            money+=0.01;
        }

        DecimalFormat df = new DecimalFormat("#.##");
        df.setRoundingMode(RoundingMode.DOWN);
        String lastMoney = df.format(money);
        LogHelper.e("shadow,moneyFormat"+lastMoney);
        return lastMoney;
    }

    /**
     * Clears the voucher selection and every entry, including the coupon, then reruns only the
     * order step. Coupon and discount amounts are therefore not counted until the next chain run.
     */
    public void resetSelectStatus(){
        voucherAdapter.resetSelectStatus();
        payMethodMerged.clear();
        updatePayPriceOrder();
    }


}
