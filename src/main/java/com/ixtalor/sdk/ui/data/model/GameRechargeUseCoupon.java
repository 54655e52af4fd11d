/*
 * Describes one coupon that can be used on an order, parsed from the coupon list reply. format
 * hands the reply envelope to OrderTicketFormat and supplies a reader that maps each item's id and
 * amount. selected is not read from JSON and only records the choice made in the UI.
 */
package com.ixtalor.sdk.ui.data.model;

import android.util.Pair;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 订单可用的优惠券：接口getCouponList的data，(可用张数, 列表)
 */
public class GameRechargeUseCoupon {

    private int id;
    private String amount;
    /**
     * Starts false for every parsed coupon.
     */
    private boolean selected;

    public static ResultBody<Pair<Integer, List<GameRechargeUseCoupon>>> format(String json) throws JSONException {
        return OrderTicketFormat.format(json, new OrderTicketFormat.ItemReader<GameRechargeUseCoupon>() {
            @Override
            public GameRechargeUseCoupon read(JSONObject item) {
                GameRechargeUseCoupon coupon = new GameRechargeUseCoupon();
                coupon.id = item.optInt("id");
                // The amount stays the string sent by the server.
                coupon.amount = item.optString("amount");
                return coupon;
            }
        });
    }

    public int getId() {
        return id;
    }

    /**
     * 优惠券抵扣金额
     */
    public String getAmount() {
        return amount;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
