/*
 * Describes one voucher that can be used on an order, parsed from the voucher list reply. format
 * hands the reply envelope to OrderTicketFormat and supplies a reader that maps each item's id,
 * remaining balance and discount type. selected is not parsed; it only records the choice made in
 * the UI and starts false.
 */
package com.ixtalor.sdk.ui.data.model;

import android.util.Pair;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 订单可用的代金券：接口getVouchersList的data，(可用张数, 列表)
 */
public class GameRechargeUseVoucher {

    private int id;
    private String surplusBalance;
    private int discountType;
    private boolean selected;

    public static ResultBody<Pair<Integer, List<GameRechargeUseVoucher>>> format(String json) throws JSONException {
        return OrderTicketFormat.format(json, new OrderTicketFormat.ItemReader<GameRechargeUseVoucher>() {
            @Override
            public GameRechargeUseVoucher read(JSONObject item) {
                GameRechargeUseVoucher voucher = new GameRechargeUseVoucher();
                voucher.id = item.optInt("id");
                // Read from the JSON key surplus_balance and kept as the server's string.
                voucher.surplusBalance = item.optString("surplus_balance");
                // A missing discount_type reads as 0, which the getter documents as not stackable
                // with other vouchers.
                voucher.discountType = item.optInt("discount_type");
                return voucher;
            }
        });
    }

    public int getId() {
        return id;
    }

    /**
     * 代金券可抵扣金额
     */
    public String getSurplusBalance() {
        return surplusBalance;
    }

    /**
     * 0：不可与其他代金券叠加使用
     */
    public int getDiscountType() {
        return discountType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
