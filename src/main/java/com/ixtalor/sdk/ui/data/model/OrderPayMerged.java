/*
 * Holds one pay method's code, amount and used ticket ids for an order; toConverter folds a map of
 * them into the JSON string sent as the order's payList.
 */
package com.ixtalor.sdk.ui.data.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * 订单的一种支付方式及其支付金额，代金券、优惠券带上所用券的id（以"|"分隔）
 */
public class OrderPayMerged {

    private String payCode;
    private String payAmount;
    /**
     * Defaults to an empty string, so methods created without ids still serialise an ids field.
     */
    private String ids = "";

    public static OrderPayMerged create(String payCode, String payAmount, String ids) {
        OrderPayMerged data = create(payCode, payAmount);
        data.ids = ids;
        return data;
    }

    public static OrderPayMerged create(String payCode, String payAmount) {
        OrderPayMerged data = new OrderPayMerged();
        data.payCode = payCode;
        data.payAmount = payAmount;
        return data;
    }

    /**
     * 支付参数payList：{"payCode":{"amount":"金额","ids":"券id"}, ...}
     */
    public static String toConverter(Map<String, OrderPayMerged> map) {
        JSONObject json = new JSONObject();
        try {
            for (OrderPayMerged data : map.values()) {
                // Keys come from payCode, not from the map keys, so when two entries share one
                // payCode only the one visited last remains. For alipay with amount 6.00 the
                // result is {"alipay":{"amount":"6.00","ids":""}}.
                json.put(data.payCode, new JSONObject().put("amount", data.payAmount).put("ids", data.ids));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    public void setPayCode(String payCode) {
        this.payCode = payCode;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }
}
