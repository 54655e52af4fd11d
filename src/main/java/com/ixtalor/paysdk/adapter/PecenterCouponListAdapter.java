/*
 * Shows the user's coupons with their amount, name, description and end of validity, and flags
 * coupons that end within seven days. The list is copied in at construction and grows through
 * setData. getView recycles rows via a CouponListHolder in the view tag. It cuts the end time out
 * of the bean's expire range and compares it with the current time to set the badge.
 */
package com.ixtalor.paysdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalor.paysdk.bean.pay.PcenterCouponBean;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PecenterCouponListAdapter extends BaseAdapter {
    private static String TAG = "PecenterCouponListAdapter";
    private Context mContext;
    private LayoutInflater layoutInflater;
    private List<PcenterCouponBean> coupontList = new ArrayList<>();

    public PecenterCouponListAdapter(Context context, List<PcenterCouponBean> data) {
        mContext = context;
        coupontList.addAll(data);
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Appends to the current coupons without clearing them; no method here empties the list.
     */
    public void setData(List<PcenterCouponBean> data) {

        coupontList.addAll(data);

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return coupontList == null ? 0 : coupontList.size();
    }

    @Override
    public PcenterCouponBean getItem(int position) {
        return coupontList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CouponListHolder holder;
        final PcenterCouponBean pcenterCouponBean = getItem(position);
        if (convertView == null) {
            holder = new CouponListHolder();
            convertView = layoutInflater.inflate(XTInflaterUtils.getLayout(mContext, "xt_coupon_list_item"), null);
            holder.tvSurplusbalance = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_Coupon_tv_surplusbalance"));
            holder.tvDesc = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_coupon_tv_balance"));
            holder.tvName = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_coupon_tv_name"));
            holder.tvValidityPeriod = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_coupon_tv_validity_period"));
            convertView.setTag(holder);
            holder.xt_coupon_tv_expiration = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_coupon_tv_expiration"));
            convertView.setTag(holder);
        } else {
            holder = (CouponListHolder) convertView.getTag();
        }

        // expire must contain a '-': the end time is the text after the last '-', so for "A-B" it
        // is "B", and with no '-' at all indexOf gives -1 and the expire_front substring throws.
        String expire = pcenterCouponBean.getExpire();
        String expire_after = expire.substring(expire.lastIndexOf("-") + 1);
        String expire_front = expire.substring(0, expire.indexOf("-"));
        holder.tvValidityPeriod.setText("有效期至：" + expire_after);
        // The end time must match this pattern; the current time is formatted and parsed back with
        // the same pattern, so both values lose their milliseconds before subtraction.
        SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        String date = df.format(curDate);
        try {
            Date expireDate = df.parse(expire_after);
            Date refreshDate = df.parse(date);
            long l = expireDate.getTime() - refreshDate.getTime();
            // Integer division by 86,400,000 ms truncates toward zero: 6.9 days left gives 6 and
            // shows the badge, 7.2 days gives 7 and hides it, and an expired coupon gives zero or
            // less and shows it.
            long day = l / (24 * 60 * 60 * 1000);
            if (day >= 7) {
                holder.xt_coupon_tv_expiration.setVisibility(View.INVISIBLE);
            } else {
                holder.xt_coupon_tv_expiration.setVisibility(View.VISIBLE);
            }

        } catch (ParseException e) {
            // When the end time does not match the pattern, the stack trace is printed and the
            // badge visibility is left unchanged on this bind.
            e.printStackTrace();
        }

        // Appending an empty string turns the amount into text before it is displayed.
        holder.tvSurplusbalance.setText(pcenterCouponBean.getMoney() + "");
        holder.tvName.setText(pcenterCouponBean.getName());
        holder.tvDesc.setText(pcenterCouponBean.getDesc());


        return convertView;
    }

    public class CouponListHolder {
        public TextView tvName;
        public TextView tvDesc;
        public TextView tvSurplusbalance;
        public TextView tvValidityPeriod;
        public TextView xt_coupon_tv_expiration;
    }
}
