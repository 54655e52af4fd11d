/*
 * Shows the vouchers a user can choose from, one row per VoucherBean, with validity period,
 * amount, name, description and a check icon. The constructor copies the starting list, setData
 * adds more items and refreshes, and getView reuses recycled rows through a holder on the view
 * tag. The check icon's selected state comes only from each bean's isSelected flag; the adapter
 * never changes that flag itself, so a caller that changes it on an item from getItem must call
 * notifyDataSetChanged before the icon follows.
 */
package com.ixtalor.paysdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.paysdk.bean.VoucherBean;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.List;

public class ChooserVouchertAdapter extends BaseAdapter {

    private static String TAG = "vouchertListAdapter";
    private Context mContext;
    private List<VoucherBean> vouchertList = new ArrayList<>();
    private LayoutInflater layoutInflater;


    /**
     * Copies the given items into the adapter's own list, so the caller's list can change later
     * without affecting the rows.
     */
    public ChooserVouchertAdapter(Context mContext, List<VoucherBean> vouchertList) {
        this.mContext = mContext;
        this.vouchertList.addAll(vouchertList);
        this.layoutInflater = LayoutInflater.from(mContext);

    }

    public void setData(List<VoucherBean> list) {

        // Adds to the items already held without clearing them; two calls with three vouchers each
        // give six rows.
        this.vouchertList.addAll(list);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The list is assigned once where the field is declared, so the count is its size and an
        // empty list gives zero rows.
        return vouchertList == null ? 0 : vouchertList.size();
    }

    @Override
    public VoucherBean getItem(int position) {

        return vouchertList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final VoucherBean voucherBean = vouchertList.get(position);
        VouchertListHolder holder;

        // Without a recycled view, the layout is inflated and its five children are found once by
        // name and kept in a holder; a recycled view brings its holder back through getTag.
        if (convertView == null) {
            holder = new VouchertListHolder();
            convertView = layoutInflater.inflate(XTInflaterUtils.getLayout(mContext, "xt_choose_voucher_item"), null);
            holder.tvSurplusbalance = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_voucher_tv_surplusbalance"));
            holder.tvDesc = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_voucher_tv_balance"));
            holder.tvName = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_voucher_tv_name"));
            holder.tvValidityPeriod = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_voucher_tv_validity_period"));
            holder.checkIcon = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_voucher_check_icon"));
            convertView.setTag(holder);
        } else {
            holder = (VouchertListHolder) convertView.getTag();
        }
        // The expiry and money values are joined after fixed text prefixes exactly as the bean
        // returns them, so their format comes from the bean.
        holder.tvValidityPeriod.setText("有效期：" + voucherBean.getExpire());
        holder.tvSurplusbalance.setText("￥" + voucherBean.getMoney());
        holder.tvName.setText(voucherBean.getName());
        holder.tvDesc.setText(voucherBean.getDesc());
        // Both branches set the state, so a recycled view that was checked for another voucher is
        // cleared when this one is not selected.
        if (voucherBean.isSelected()) {
            holder.checkIcon.setSelected(true);
        } else {
            holder.checkIcon.setSelected(false);
        }
        return convertView;
    }


    public class VouchertListHolder {

        public TextView tvSurplusbalance;
        public TextView tvDesc;
        public TextView tvValidityPeriod;
        public TextView tvName;
        public ImageView checkIcon;
    }


}
