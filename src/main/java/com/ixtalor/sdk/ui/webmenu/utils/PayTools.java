/*
 * Holds one shared instance that turns a web menu's recharge request into an SDK order. When the
 * SDK reports success, it calls the page's JavaScript success function.
 */
package com.ixtalor.sdk.ui.webmenu.utils;

import android.app.Fragment;
import android.webkit.WebView;

import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.sdk.open.api.OnRechargeResultCallbacks;
import com.ixtalor.sdk.open.data.OrderBody;
import com.ixtalor.sdk.ui.webmenu.js.MenuJavascript;

/**
 * 网页菜单的充值：按金额下单，经SDK的充值页面支付，支付成功后通知网页
 */
public class PayTools {

    private static final PayTools INSTANCE = new PayTools();

    public static PayTools getInstance() {
        return INSTANCE;
    }

    /**
     * @param payType 网页选择的支付方式（充值页面中再选择）
     * @param money   充值金额
     */
    public void pay(String payType, String money, Fragment fragment, final WebView webView) {
        OrderBody order = new OrderBody();
        order.setProductName("充值");
        order.setProductDesc("充值" + money + "元");
        // Throws NumberFormatException if money is not a decimal number. For example, "6" gives
        // price 6.0 and the description "充值6元".
        order.setProductPrice(Double.parseDouble(money));
        // Uses the current time in milliseconds as the order number, so two orders in the same
        // millisecond get the same number.
        order.setCpNumber(String.valueOf(System.currentTimeMillis()));
        XTSDKApi.with().recharge(fragment.getActivity(), order, new OnRechargeResultCallbacks() {
            @Override
            public void onResult(int code) {
                // Only code 1 reaches the page. Any other code is dropped without notice.
                if (code == 1) webView.loadUrl("javascript:" + MenuJavascript.PAY_SUCCESS + "()");
            }
        });
    }
}
