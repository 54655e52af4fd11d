/*
 * Backs a list of recharge vouchers for an order and tracks which ones are picked and the sum of
 * their surplus balances. Three things stay in step: each voucher object's own selected flag,
 * selectedList and totalSelectedAmount. setData, toggleVoucherSelection, clear and
 * resetSelectStatus update them, and each of those ends with notifyDataSetChanged plus a listener
 * call that carries the total and the count. getView reads the same total and maxAllowedAmount to
 * grey out unselected vouchers that would push the total over the cap. A pick that breaks the
 * non-stackable rule for discount type 0, or the cap, shows a toast and changes nothing.
 */
package com.ixtalor.sdk.ui.goods.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.ui.data.model.GameRechargeUseVoucher;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏代金券 - 适配器
 */
public class OrderPayVoucherAdapter extends BaseAdapter {

    /**
     * Rows in display order; getView, getCount and every selection loop index into this list.
     */
    private final List<GameRechargeUseVoucher> currentList = new ArrayList<>();
    /**
     * Selected vouchers in the order they were picked; toggleVoucherSelection reads its first
     * entry for the stacking rule.
     */
    private final List<GameRechargeUseVoucher> selectedList = new ArrayList<>();
    /**
     * Running sum of the selected surplus balances; each toggle adjusts it step by step, and
     * setData recomputes it in full.
     */
    private double totalSelectedAmount = 0;
    private OnSelectionChangeListener selectionChangeListener;
    private double maxAllowedAmount = 0; // 最大允许使用的金额

    public void setOnSelectionChangeListener(OnSelectionChangeListener listener) {
        this.selectionChangeListener = listener;
    }

    // 设置最大允许使用的金额
    public void setMaxAllowedAmount(double maxAllowedAmount) {
        // A value of 0 or below turns the cap off, because getView and toggleVoucherSelection only
        // test it when it is above 0.
        this.maxAllowedAmount = maxAllowedAmount;
    }

    /**
     * 设置数据
     */
    public void setData(List<GameRechargeUseVoucher> list) {
        if (!this.currentList.isEmpty()) {
            this.currentList.clear();
        }
        this.currentList.addAll(list);
        // The selection is rebuilt from the incoming vouchers' own selected flags, so preselected
        // items arrive already counted in the total.
        selectedList.clear();
        for (GameRechargeUseVoucher voucher : list) {
            if (voucher.isSelected()) {
                selectedList.add(voucher);
            }
        }
        totalSelectedAmount = calculateTotalSelectedAmount();
        notifyDataSetChanged();
        notifySelectionChanged();
    }

    /**
     * 添加数据
     */
    public void addData(List<GameRechargeUseVoucher> data) {
        // Appends rows without touching selectedList, totalSelectedAmount or the listener.
        this.currentList.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public GameRechargeUseVoucher getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        GameRechargeUseVoucher data = currentList.get(position);
        ViewHolder holder;
        // Views are inflated and looked up once per new row; the holder kept in the tag lets
        // recycled rows skip the resource lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(ResHelper.getLayout(context, "xt_item_order_voucher"), null);
            holder.xt_root_layout = ResHelper.findViewById(convertView, "xt_root_layout");
            holder.xt_text_view = ResHelper.findViewById(convertView, "xt_text_view");
            holder.xt_tv_voucher_name = ResHelper.findViewById(convertView, "xt_tv_voucher_name");
            holder.xt_iv_check_tag = ResHelper.findViewById(convertView, "xt_iv_check_tag");
            // 变灰图层
            holder.xt_view_disabled_overlay = ResHelper.findViewById(convertView, "xt_view_disabled_overlay");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        boolean isSelected = data.isSelected();
        // The surplus balance is a string; one that does not parse as a number throws
        // NumberFormatException here and at every other place it is parsed.
        double voucherAmount = Double.valueOf(data.getSurplusBalance());

        if (isSelected) {
            holder.xt_iv_check_tag.setImageResource(ResHelper.getDrawable(context, "xt_wallet_pay_type_check"));
            holder.xt_root_layout.setSelected(true);
            holder.xt_view_disabled_overlay.setVisibility(View.GONE);
            // Selected rows are never greyed, so they can always be tapped to deselect.
            holder.xt_root_layout.setEnabled(true);
        } else {
            holder.xt_iv_check_tag.setImageResource(ResHelper.getDrawable(context, "xt_wallet_pay_type_normal"));
            holder.xt_root_layout.setSelected(false);

            // 检查是否可以选择此券
            boolean canSelect = true;
            // 如果设置了最大允许金额，并且（已选总额 + 当前券金额）会超过最大金额，则此券被禁用
            if (maxAllowedAmount > 0 && (totalSelectedAmount + voucherAmount > maxAllowedAmount)) {
                // Example: with a cap of 100, a selected total of 60 and a voucher of 50, the sum
                // is 110 > 100, so the row is greyed and disabled; a 40 voucher gives exactly 100
                // and stays selectable.
                canSelect = false;
            }

            if (!canSelect) {
                // 不可选择：显示变灰图层，禁用点击
                holder.xt_view_disabled_overlay.setVisibility(View.VISIBLE);
                holder.xt_root_layout.setEnabled(false);
            } else {
                // 可选择：隐藏变灰图层，启用点击
                holder.xt_view_disabled_overlay.setVisibility(View.GONE);
                holder.xt_root_layout.setEnabled(true);
            }
        }

        // Type 0 is the kind labelled non-stackable, which matches the rule in
        // toggleVoucherSelection; the double is formatted with %s, so a balance of "50" shows as
        // 50.0.
        if (data.getDiscountType() == 0) {
            holder.xt_tv_voucher_name.setText(String.format("%s元代金券（不可叠加）",voucherAmount));
        } else {
            holder.xt_tv_voucher_name.setText(String.format("%s元代金券",voucherAmount));
        }

        return convertView;
    }

    private void toggleVoucherSelection(int pos, Context context) {
        // Positions at or past the end are ignored rather than thrown.
        if (currentList.isEmpty() || pos >= currentList.size()) {
            return;
        }
        GameRechargeUseVoucher data = currentList.get(pos);
        String surplusBalance = data.getSurplusBalance();
        // 1. 如果当前已选中，则直接取消选中
        if (data.isSelected()) {
            data.setSelected(false);
            // Deselecting subtracts the same parsed balance that was added, so the total stays in
            // step without a full recount.
            totalSelectedAmount -= Double.valueOf(surplusBalance);
            selectedList.remove(data);
            notifyDataSetChanged();
            notifySelectionChanged();
            LogHelper.d("SelectedList:" + selectedList.size());
            return;
        }
        // 2. 如果未选中，检查不可叠加规则
        if (selectedList.size() > 0) {
            // Once anything is selected, a type 0 voucher cannot be added, and if the first
            // selected voucher is type 0, nothing else can join it.
            if (data.getDiscountType() == 0 || selectedList.get(0).getDiscountType() == 0) {
                Toast.makeText(context, "不可叠加使用", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // 3. 检查单次使用金额限制：如果已选总额 + 当前券金额 > 最大允许金额，则不能选中
        if (maxAllowedAmount > 0 && (totalSelectedAmount + Double.valueOf(surplusBalance) > maxAllowedAmount)) {
            // Same test getView uses to grey rows, applied to the voucher being picked.
            Toast.makeText(context, "已超过可用金额，请先取消其他代金券", Toast.LENGTH_SHORT).show();
            return;
        }
        // 4. 满足所有条件，允许选中
        data.setSelected(true);
        totalSelectedAmount += Double.valueOf(surplusBalance);
        selectedList.add(data);
        notifyDataSetChanged();
        notifySelectionChanged();
        LogHelper.d("SelectedList:" + selectedList.size());
    }

    /**
     * 计算已选总金额
     */
    private double calculateTotalSelectedAmount() {
        // Full recount from the flags in currentList; only setData calls it.
        double total = 0;
        for (GameRechargeUseVoucher voucher : currentList) {
            if (voucher.isSelected()) {
                total += Double.valueOf(voucher.getSurplusBalance());
            }
        }
        return total;
    }

    /**
     * 通知选择变化
     */
    private void notifySelectionChanged() {
        if (selectionChangeListener != null) {
            // The count comes from getSelectedCount, which counts flags in currentList and not the
            // size of selectedList.
            selectionChangeListener.onSelectionChanged(totalSelectedAmount, getSelectedCount());
        }
    }

    /**
     * 选中
     */
    public void setVoucherSelectStatus(int pos, Context context) {
        // Public entry for a row tap; the context is only used to show refusal toasts.
        toggleVoucherSelection(pos, context);
    }

    /**
     * 获取所有选中的项
     */
    public List<GameRechargeUseVoucher> getSelectedVouchers() {
        // Returns the adapter's own list, not a copy, so callers see later selection changes.
        return selectedList;
    }

    /**
     * 获取已选数量
     */
    public int getSelectedCount() {
        int count = 0;
        for (GameRechargeUseVoucher voucher : currentList) {
            if (voucher.isSelected()) {
                count++;
            }
        }
        return count;
    }

    /**
     * 获取已选总金额
     */
    public double getTotalSelectedAmount() {
        return totalSelectedAmount;
    }

    public void clear() {
        if (!currentList.isEmpty()) {
            currentList.clear();
        }
        // Drops all rows and resets the selection; the listener then reports 0 and 0.
        totalSelectedAmount = 0;
        selectedList.clear();
        notifyDataSetChanged();
        notifySelectionChanged();
    }

    public void resetSelectStatus() {
        for (int i = 0; i < currentList.size(); i++) {
            GameRechargeUseVoucher data = currentList.get(i);
            // Flags are cleared on the voucher objects themselves, which callers may also hold.
            data.setSelected(false);
        }
        totalSelectedAmount = 0;
        selectedList.clear();
        notifyDataSetChanged();
        notifySelectionChanged();
    }

    /**
     * Cached row views, filled once per inflated row and stored in the row's tag.
     */
    public static class ViewHolder {
        public RelativeLayout xt_root_layout;
        public TextView xt_text_view;
        public TextView xt_tv_voucher_name;
        public ImageView xt_iv_check_tag;
        public View xt_view_disabled_overlay; // 变灰图层
    }

    /**
     * Receives the summed surplus balance and the number of selected vouchers after each selection
     * change.
     */
    public interface OnSelectionChangeListener {
        void onSelectionChanged(double totalAmount, int selectedCount);
    }
}
