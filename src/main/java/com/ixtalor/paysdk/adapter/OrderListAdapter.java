/*
 * Binds a list of spend orders to rows that show the order number, creation time, goods name,
 * status and amount. Callers fill the adapter with setData to replace its contents or addData to
 * append, and each call triggers a redraw. getView then reads one bean per position and recycles
 * row views through a SpendOrderHolder stored as the view tag. Layouts, ids and colors are looked
 * up by name through XTInflaterUtils against mContext, and tapping a row's order number copies it
 * to the system clipboard.
 */
package com.ixtalor.paysdk.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalor.paysdk.bean.SpendOrderBean;
import com.ixtalor.paysdk.utils.ToastUtil;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {
    private static String TAG = "OrderListAdapter";
    private Context mContext;
    private List<SpendOrderBean> list = new ArrayList<>();
    private LayoutInflater layoutInflater;

    public OrderListAdapter(Context context) {
        list.clear();
        this.mContext = context;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the whole contents; a null list throws, since addAll needs a collection.
     */
    public void setData(List<SpendOrderBean> data) {
        this.list.clear();
        this.list.addAll(data);
        notifyDataSetChanged();
    }


    /**
     * Appends after the existing rows without de-duplication, so passing orders that are already
     * shown lists them twice.
     */
    public void addData(List<SpendOrderBean> data) {
        this.list.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public SpendOrderBean getItem(int position) {
        return this.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SpendOrderHolder spendOrderHolder;
        final SpendOrderBean spendOrderBean = getItem(position);
        // Only a new row is inflated and has its five text views looked up; a recycled row takes
        // the holder from its tag and skips findViewById.
        if (convertView == null) {
            spendOrderHolder = new SpendOrderHolder();
            convertView = layoutInflater.inflate(XTInflaterUtils.getLayout(mContext,"xt_order_list_item"),null);
            spendOrderHolder.orderId = convertView.findViewById(XTInflaterUtils.getId(mContext,"xt_tv_spend_order_id"));
            spendOrderHolder.orderCreateTime = convertView.findViewById(XTInflaterUtils.getId(mContext,"xt_tv_spend_order_create_time"));
            spendOrderHolder.orderCommName = convertView.findViewById(XTInflaterUtils.getId(mContext,"xt_tv_spend_order_comm_name"));
            spendOrderHolder.orderStatus = convertView.findViewById(XTInflaterUtils.getId(mContext,"xt_tv_spend_order_status"));
            spendOrderHolder.orderAmount = convertView.findViewById(XTInflaterUtils.getId(mContext,"xt_tv_spend_order_amount"));

            convertView.setTag(spendOrderHolder);
        } else {
            spendOrderHolder = (SpendOrderHolder) convertView.getTag();
        }

        spendOrderHolder.orderId.setText("订单号："+spendOrderBean.getOrdernumber());//订单编号
        // Drops the last three characters of the create time, so a 19-character value shows its
        // first 16; the value must be non-null and at least three characters long, or substring
        // throws.
        spendOrderHolder.orderCreateTime.setText(spendOrderBean.getCreatetime().substring(0,spendOrderBean.getCreatetime().length()-3));
        // A null goods list gives empty text; a non-null list must hold at least one entry, and
        // only the first entry's name is shown.
        spendOrderHolder.orderCommName.setText(spendOrderBean.getOrder_goods() == null ? "" : "购买游戏内"+spendOrderBean.getOrder_goods().get(0).getName()+"商品");//购买游戏内**商品
        int status = spendOrderBean.getStatus();
        // Statuses 0 and 2 color both the status and the amount with the theme color, 1 and 4 use
        // the grey tones, and each case sets its own label.
        switch (status){
            case 0:
                spendOrderHolder.orderStatus.setText("待支付");
                spendOrderHolder.orderStatus.setTextColor(mContext.getResources().getColor(XTInflaterUtils.getColor(mContext,"xt_color_theme")));
                spendOrderHolder.orderAmount.setTextColor(mContext.getResources().getColor(XTInflaterUtils.getColor(mContext,"xt_color_theme")));
                break;
            case 1:
                spendOrderHolder.orderStatus.setText("交易成功");
                spendOrderHolder.orderStatus.setTextColor(mContext.getResources().getColor(XTInflaterUtils.getColor(mContext,"xt_color_zi_hui2")));
                spendOrderHolder.orderAmount.setTextColor(mContext.getResources().getColor(XTInflaterUtils.getColor(mContext,"xt_color_zi_hui")));
                break;
            case 2:
                spendOrderHolder.orderStatus.setText("交易失败");
                spendOrderHolder.orderStatus.setTextColor(mContext.getResources().getColor(XTInflaterUtils.getColor(mContext,"xt_color_theme")));
                spendOrderHolder.orderAmount.setTextColor(mContext.getResources().getColor(XTInflaterUtils.getColor(mContext,"xt_color_theme")));
                break;
            case 4:
                spendOrderHolder.orderStatus.setText("交易关闭");
                spendOrderHolder.orderStatus.setTextColor(mContext.getResources().getColor(XTInflaterUtils.getColor(mContext,"xt_color_zi_hui2")));
                spendOrderHolder.orderAmount.setTextColor(mContext.getResources().getColor(XTInflaterUtils.getColor(mContext,"xt_color_zi_hui")));
                break;
        }
        spendOrderHolder.orderAmount.setText("-"+spendOrderBean.getOrderamount());
        // The listener is replaced on every bind rather than only on inflate, so a recycled row
        // copies the order number of the bean it now shows.
        spendOrderHolder.orderId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                ClipData mClipData = ClipData.newPlainText("Label", spendOrderBean.getOrdernumber());
                // Only the bare order number goes to the clipboard, without the prefix shown in
                // the text view.
                cm.setPrimaryClip(mClipData);
                //提示复制成功
                ToastUtil.show(mContext,"复制成功");
            }
        });


        return convertView;
    }

    /**
     * Caches one row's views; each inflated row keeps its own instance as the view tag.
     */
    public class SpendOrderHolder {
        public TextView orderId;
        public TextView orderCreateTime;
        public TextView orderCommName;
        public TextView orderStatus;
        public TextView orderAmount;

    }
}
