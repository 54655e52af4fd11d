/*
 * Shows the personal-center voucher list. The constructor seeds the internal list, and setData
 * appends more beans before notifying the view. For each row, getView reuses or builds a
 * VoucherListHolder and takes the end date from the bean's expire range. It shows that date as the
 * validity text and toggles an expiring-soon label by comparing it with the current time in whole
 * days. Amount, name and description are copied into the remaining text views.
 */
package com.ixtalor.paysdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalor.paysdk.bean.pay.PcenterVoucherBean;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 个人中心代金券列表成员
 *
 */

public class PecenterVoucherListAdapter extends BaseAdapter {
    private static String TAG = "PecenterVoucherListAdapter";
    private List<PcenterVoucherBean> vouchertList = new ArrayList<PcenterVoucherBean>();
    private LayoutInflater layoutInflater;
    private Context mContext;

    /**
     * Copies the initial vouchers into the adapter's own list; a null list throws at addAll.
     */
    public PecenterVoucherListAdapter(Context context, List<PcenterVoucherBean> vouchertBean) {
        mContext = context;
        vouchertList.addAll(vouchertBean);
        layoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * Appends to the rows already present, including those passed to the constructor; it does not
     * clear them first.
     */
    public void setData(List<PcenterVoucherBean> vouchertBean) {
        vouchertList.addAll(vouchertBean);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return vouchertList == null ? 0 : vouchertList.size();
    }

    @Override
    public PcenterVoucherBean getItem(int position) {
        return vouchertList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PcenterVoucherBean voucherBean = vouchertList.get(position);
        VoucherListHolder holder = null;
        if (convertView == null) {
            holder = new VoucherListHolder();
            convertView = layoutInflater.inflate(XTInflaterUtils.getLayout(mContext, "xt_voucher_list_item"), null);
            holder.tvSurplusbalance = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_voucher_tv_surplusbalance"));
            holder.tvDesc = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_voucher_tv_balance"));
            holder.tvName = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_voucher_tv_name"));
            holder.tvValidityPeriod = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_voucher_tv_validity_period"));
            holder.xt_voucher_tv_expiration = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_voucher_tv_expiration"));
            convertView.setTag(holder);
        } else {
            holder = (VoucherListHolder) convertView.getTag();
        }
        //有效期格式调整

            String expire = voucherBean.getExpire();
            // expire is read as a range "start-end": the end is the text after the last '-', and
            // the start is the text before the first '-'. A value with no '-' keeps the whole
            // string as the end, and the start substring then throws because indexOf returns -1.
            String expire_after = expire.substring(expire.lastIndexOf("-") + 1);//有效期后一个日期
            String expire_before = expire.substring(0, expire.indexOf("-"));//有效期前一个日期
            holder.tvValidityPeriod.setText("有效期至：" + expire_after);

            // The end date must match this pattern, time part included, or parsing fails. The
            // current time is formatted and parsed with the same pattern, so both sides lose their
            // milliseconds in the same way.
            SimpleDateFormat ft = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
            Date d = new Date(System.currentTimeMillis());
        String nowDate = ft.format(d);
        try {
            Date expiredate = ft.parse(expire_after);
            Date nowdate = ft.parse(nowDate);
            // Whole days left, truncated toward zero. Six days and 23 hours gives 6 and shows the
            // label; seven days and a few hours gives 7 and hides it. An end that passed less than
            // a day ago gives 0, and older ones give a negative number; both show the label.
            long day = (expiredate.getTime()-nowdate.getTime())/(24*60*60*1000);
            LogUtils.e(TAG,"day:"+day);//日期差
            //剩余不足7天时，显示"即将过期":
            if(day>=7){
                holder.xt_voucher_tv_expiration.setVisibility(View.INVISIBLE);
            }else{
                holder.xt_voucher_tv_expiration.setVisibility(View.VISIBLE);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        LogUtils.e(TAG,"nowDate:"+nowDate);//当前时间
        LogUtils.e(TAG,"expire_after:"+expire_after);//有效期后的时间



        // Concatenating with an empty string makes the money value a String whatever its type, so
        // setText displays it as text.
        holder.tvSurplusbalance.setText( ""+ voucherBean.getMoney());
        holder.tvName.setText(voucherBean.getName());
        holder.tvDesc.setText(voucherBean.getDesc());

        return convertView;
    }


    public class VoucherListHolder {
        public TextView tvName;                 //代金券名称
        public TextView tvSurplusbalance;       //金额
        public TextView tvDesc;                 //描述
        public TextView tvValidityPeriod;       //有效期
        public TextView xt_voucher_tv_expiration;       //即将过期
    }
}
