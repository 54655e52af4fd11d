/*
 * Backs a notice list. PcenterNoticeBean items are kept in an internal list: setData replaces its
 * contents, addData extends it, and both call notifyDataSetChanged so the list view redraws.
 * getView inflates a row layout only when it gets no recycled view, and caches the row's four text
 * views in a NoticeListHolder stored as the view tag. It then fills the title, description, time
 * and a read/unread badge from the row's bean.
 */
package com.ixtalor.paysdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalor.paysdk.bean.PcenterNoticeBean;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告列表适配器
 *
 */
public class PecenterNoticeAdapter extends BaseAdapter {
    private static String TAG = "PecenterNoticeAdapter";
    /**
     * setData and addData copy elements into this list, so later changes to the caller's list do
     * not affect the rows shown.
     */
    private List<PcenterNoticeBean> noticeList = new ArrayList<PcenterNoticeBean>();
    private LayoutInflater layoutInflater;
    private Context mContext;

    public PecenterNoticeAdapter(Context context) {
        this.mContext = context;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Clears before copying, so the rows become exactly the given list; the argument must not be
     * null because addAll is called on it.
     */
    public void setData(List<PcenterNoticeBean> noticeList) {
        this.noticeList.clear();
        this.noticeList.addAll(noticeList);
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing rows, for example a further page of notices; duplicates are not
     * filtered out.
     */
    public void addData(List<PcenterNoticeBean> noticeBean) {
        noticeList.addAll(noticeBean);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return noticeList == null ? 0 : noticeList.size();
    }

    @Override
    public Object getItem(int position) {
        return noticeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PcenterNoticeBean pcenterNoticeBean = noticeList.get(position);
        NoticeListHolder holder = null;
        if (convertView == null) {
            holder = new NoticeListHolder();
            // Layout and view ids are resolved from resource names through XTInflaterUtils, and
            // this lookup happens once per inflated row; recycled rows reach their views through
            // the tag instead.
            convertView = layoutInflater.inflate(XTInflaterUtils.getLayout(mContext, "xt_notice_list_item"), null);
            holder.title = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_notice_tv_title"));
            holder.desc = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_notice_tv_desc"));
            holder.time = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_notice_tv_time"));
            holder.status = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_notice_tv_status"));
            convertView.setTag(holder);
        } else {
            holder = (NoticeListHolder) convertView.getTag();
        }
        holder.title.setText(pcenterNoticeBean.getTitle());
        holder.desc.setText(pcenterNoticeBean.getDescription());
        holder.time.setText(pcenterNoticeBean.getCreatetime());
        // Both the title color and the badge are set in each branch because a recycled row still
        // carries the previous bean's styling. Only is_read == 1 counts as read; 0 or any other
        // value shows as unread, with a black title.
        if(pcenterNoticeBean.getIs_read() == 1){//已读
            holder.title.setTextColor(mContext.getResources().getColor(XTInflaterUtils.getColor(mContext,"xt_color_zi_hui4")));
        }else{
            holder.title.setTextColor(mContext.getResources().getColor(XTInflaterUtils.getColor(mContext,"xt_color_zi_black")));
        }
        if(pcenterNoticeBean.getIs_read() == 1){//已读
            holder.status.setText("已读");
            holder.status.setBackgroundResource(XTInflaterUtils.getDrawable(mContext,"xt_feedback_unreply"));
        }else{
            holder.status.setText("未读");
            holder.status.setBackgroundResource(XTInflaterUtils.getDrawable(mContext,"xt_feedback_reply"));
        }
        return convertView;
    }


    /**
     * Keeps a row's four text views so that findViewById runs only once per inflated row; status
     * holds the read or unread badge.
     */
    public class NoticeListHolder {
        public TextView title;       //标题
        public TextView desc;        //描述
        public TextView time;     //发布时间
        public TextView status;
    }
}
