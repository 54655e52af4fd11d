/*
 * List adapter for an order's coupons with single selection. The selected flag lives on each
 * GameRechargeUseCoupon object, and setCouponSelectStatus leaves at most one flag set. getSelected
 * scans the list for it.
 */
package com.ixtalor.sdk.ui.goods.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.ui.data.model.GameRechargeUseCoupon;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏优惠券 - 适配器，单选
 */
public class OrderPayCouponAdapter extends BaseAdapter {

    private final List<GameRechargeUseCoupon> currentList = new ArrayList<>();

    /**
     * Copies the references but not the objects, so selection flags set here also change the
     * caller's coupons.
     */
    public void setData(List<GameRechargeUseCoupon> list) {
        currentList.clear();
        currentList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public GameRechargeUseCoupon getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "xt_item_order_coupon"), null);
        }
        GameRechargeUseCoupon data = currentList.get(position);
        TextView name = ResHelper.findViewById(convertView, "xt_tv_coupon_name");
        ImageView checkTag = ResHelper.findViewById(convertView, "xt_iv_check_tag");
        name.setText(String.format("%s元优惠券", data.getAmount()));
        checkTag.setImageResource(ResHelper.getDrawable(context,
                data.isSelected() ? "xt_wallet_pay_type_check" : "xt_wallet_pay_type_normal"));
        // The row view's selected state mirrors the coupon, so state-based drawables in the layout
        // can follow it.
        convertView.setSelected(data.isSelected());
        return convertView;
    }

    /**
     * 选中或取消选中一张优惠券，其他优惠券取消选中
     */
    public void setCouponSelectStatus(int pos, Runnable onChanged) {
        // Positions at or beyond the list size are ignored.
        if (pos >= currentList.size()) {
            return;
        }
        // The new state is read before all flags are cleared, so tapping the selected coupon
        // deselects it. For example, with coupon 2 selected, tapping 2 leaves none selected, and
        // tapping 0 selects 0 and clears 2.
        boolean selected = !currentList.get(pos).isSelected();
        for (GameRechargeUseCoupon data : currentList) {
            data.setSelected(false);
        }
        currentList.get(pos).setSelected(selected);
        notifyDataSetChanged();
        // Runs after the refresh, so the caller can react to the change, for example by reading
        // getSelected.
        if (onChanged != null) {
            onChanged.run();
        }
    }

    /**
     * 已选中的优惠券，没有时为null
     */
    public GameRechargeUseCoupon getSelected() {
        // Returns the first selected coupon in list order.
        for (GameRechargeUseCoupon data : currentList) {
            if (data.isSelected()) {
                return data;
            }
        }
        return null;
    }

    public void clear() {
        currentList.clear();
        notifyDataSetChanged();
    }
}
