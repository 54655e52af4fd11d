/*
 * Parses the pre-payment order reply into an order that has a number, an icon, a discount, welfare
 * and balance strings, and two lists of pay methods. format fills the scalar fields from data, and
 * readPayList appends each array entry to the matching list in array order.
 */
package com.ixtalor.sdk.ui.data.model;

import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.model.PayMethodOptions.PayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 预支付订单：接口createSpendOrderNews的data
 */
public class GamePropOrder {

    private String orderNumber;
    private String gameIcon;
    private AppDiscount appDiscount;
    private String welfare;
    private String balance;
    /**
     * Final and filled only during format; the getters return these same lists, so changes made by
     * callers are seen by later reads.
     */
    private final List<PayList> payList = new ArrayList<>();
    private final List<PayList> payListExtend = new ArrayList<>();

    public static ResultBody<GamePropOrder> format(String json) throws JSONException {
        JSONObject rawJson = new JSONObject(json);
        int code = rawJson.optInt("code");
        String msg = rawJson.optString("msg");
        JSONObject dataJson = rawJson.optJSONObject("data");
        // Unlike Account, success here needs only code 1 and a data object; missing inner fields
        // become empty strings or empty lists.
        if (code != 1 || dataJson == null) {
            return ResultBody.create(code, msg);
        }
        GamePropOrder order = new GamePropOrder();
        order.orderNumber = dataJson.optString("orderNumber");
        order.gameIcon = dataJson.optString("gameIcon");
        JSONObject discountJson = dataJson.optJSONObject("appDiscount");
        // With no appDiscount object the value defaults to 10, meaning no discount; an object
        // without a value gives an empty string instead.
        order.appDiscount = new AppDiscount(discountJson != null ? discountJson.optString("value") : "10");
        order.welfare = dataJson.optString("welfare");
        order.balance = dataJson.optString("balance");
        readPayList(dataJson.optJSONArray("payList"), order.payList);
        readPayList(dataJson.optJSONArray("payListExtend"), order.payListExtend);
        return ResultBody.create(order, code, msg);
    }

    private static void readPayList(JSONArray array, List<PayList> list) {
        // The null check sits in the loop condition, so a missing array adds nothing and leaves
        // the list empty.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // A missing payStatus reads as false.
            list.add(PayList.create(item.optString("payCode"), item.optBoolean("payStatus")));
        }
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getGameIcon() {
        return gameIcon;
    }

    /**
     * 玩家折扣，10为不打折
     */
    public AppDiscount getAppDiscount() {
        return appDiscount;
    }

    public String getWelfare() {
        return welfare;
    }

    public String getBalance() {
        return balance;
    }

    /**
     * 第三方支付方式（支付宝、微信）
     */
    public List<PayList> getPayList() {
        return payList;
    }

    /**
     * 平台支付方式：余额moneypay、代金券balancepay、优惠券couponpay、折扣discountpay
     */
    public List<PayList> getPayListExtend() {
        return payListExtend;
    }

    public static class AppDiscount {

        private final String value;

        AppDiscount(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
