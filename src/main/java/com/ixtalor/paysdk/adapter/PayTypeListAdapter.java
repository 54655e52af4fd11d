/*
 * Lists the payment methods offered for an order, each with a name, an icon, and either a voucher
 * selection summary or a checkbox. The list is seeded from the constructor. It then changes
 * through setData to append, refreshData to replace, or updateChangedItemBean to swap one entry,
 * and each of these triggers a redraw. getView recycles rows through a PayTypeListHolder kept in
 * the view tag and picks the right-hand control from the bean's has_choose count.
 */
package com.ixtalor.paysdk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalor.paysdk.bean.PayTypeBean;
import com.ixtalor.paysdk.utils.Utils;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.List;

/*
 * 支付的类型
 */
public class PayTypeListAdapter extends BaseAdapter {
    private static String TAG = "PayTypeListAdapter";
    private Context mContext;
    private LayoutInflater layoutInflater;
    private List<PayTypeBean> payTypeList = new ArrayList<>();
    /**
     * Order number given at construction and kept with the adapter.
     */
    private String orderNumber;

    public PayTypeListAdapter(Context context, List<PayTypeBean> data, String mOrderNumber) {
        mContext = context;
        orderNumber = mOrderNumber;
        // Copies the caller's items into the adapter's own list; data must not be null.
        payTypeList.addAll(data);
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Appends without clearing, unlike refreshData, so calling it with the list already shown
     * doubles every entry.
     */
    public void setData(List<PayTypeBean> data) {
        payTypeList.addAll(data);
        notifyDataSetChanged();
    }

    public void refreshData(List<PayTypeBean> data) {
        payTypeList.clear();
        payTypeList.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * position must lie in 0..size-1 or set throws; only the bean at that position changes.
     */
    public void updateChangedItemBean(int position,PayTypeBean payTypeBean) {
        this.payTypeList.set(position, payTypeBean);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return payTypeList == null ? 0 : payTypeList.size();
    }

    @Override
    public PayTypeBean getItem(int position) {
        return payTypeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PayTypeListHolder payTypeListHolder;
        final PayTypeBean payTypeBean = getItem(position);
        if (convertView == null) {
            payTypeListHolder = new PayTypeListHolder();
            convertView = layoutInflater.inflate(XTInflaterUtils.getLayout(mContext, "xt_pay_type_item"), null);
            payTypeListHolder.llVoucher = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_order_ll_voucher"));
            payTypeListHolder.ivPayTypeIcon = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_order_iv_icon"));
            payTypeListHolder.tvPayType = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_order_tv_pay_type"));
            payTypeListHolder.tvVoucherCount = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_order_tv_voucher_count"));
            payTypeListHolder.ivPayTypeCheck = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_order_iv_voucher_check"));
            payTypeListHolder.cbPayTypeCheckBox = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_order_iv_voucher_checkbox"));

            convertView.setTag(payTypeListHolder);
        } else {
            payTypeListHolder = (PayTypeListHolder) convertView.getTag();
        }

        String has_choose = payTypeBean.getHas_choose();
        // has_choose holds a count as text and must parse as an int, or a NumberFormatException
        // ends the bind; "2" shows the bean's selection text with the check image, while "0" shows
        // the checkbox instead.
        if (Integer.parseInt(has_choose) > 0) {
            payTypeListHolder.tvVoucherCount.setText(payTypeBean.getStrSelect());
            payTypeListHolder.tvVoucherCount.setVisibility(View.VISIBLE);
            payTypeListHolder.ivPayTypeCheck.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the checkbox's space, so the row layout does not
            // shift when a selection appears.
            payTypeListHolder.cbPayTypeCheckBox.setVisibility(View.INVISIBLE);

        } else {
            payTypeListHolder.tvVoucherCount.setText("");
            // The count text is cleared and removed from the layout, so its space collapses.
            payTypeListHolder.tvVoucherCount.setVisibility(View.GONE);
            payTypeListHolder.ivPayTypeCheck.setVisibility(View.INVISIBLE);
            payTypeListHolder.cbPayTypeCheckBox.setVisibility(View.VISIBLE);
            // Only disabled methods are forced unchecked here; for enabled ones the checked state
            // stays as the view already holds it.
            if (!payTypeBean.isEnabled()) {
                payTypeListHolder.cbPayTypeCheckBox.setChecked(false);
            }
        }
        payTypeListHolder.tvPayType.setText(payTypeBean.getPay_code_name());
        String icon = payTypeBean.getIcon();
        // Android's TextUtils treats null and empty alike, so a method with no icon value skips
        // image loading.
        if (!TextUtils.isEmpty(icon)) {
            Utils.fillImage(payTypeListHolder.ivPayTypeIcon, icon);
        }

        return convertView;
    }

    public class PayTypeListHolder {
        public TextView tvPayType;
        public TextView tvVoucherCount;
        public ImageView ivPayTypeCheck, ivPayTypeIcon;
        public LinearLayout llVoucher;
        public CheckBox cbPayTypeCheckBox;
    }
}
