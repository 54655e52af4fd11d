/*
 * Shows activity notices with a title, description, creation time and a read or unread badge.
 * setData replaces the rows and addData appends them, and both trigger a redraw. getView recycles
 * rows through an ActiveListHolder stored as the view tag and styles the title and badge from the
 * bean's is_read flag.
 */
package com.ixtalor.paysdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalor.paysdk.bean.PcenterActiveBean;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.List;

public class PecenterActiveAdapter extends BaseAdapter {
    private static String TAG = "PecenterActiveAdapter";
    private Context mContext;
    private LayoutInflater layoutInflater;
    /**
     * Adapter-owned list; rows enter it only by being copied in through setData or addData.
     */
    private List<PcenterActiveBean> activeList = new ArrayList<>();

    public PecenterActiveAdapter(Context context) {
        mContext = context;
        layoutInflater = LayoutInflater.from(context);
    }

    public void setData(List<PcenterActiveBean> data) {
        activeList.clear();
        activeList.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * No de-duplication: items already present are added again.
     */
    public void addData(List<PcenterActiveBean> data) {
        activeList.addAll(data);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return activeList == null ? 0 : activeList.size();
    }

    /**
     * Declared to return Object, so callers cast the result to PcenterActiveBean.
     */
    @Override
    public Object getItem(int position) {
        return activeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ActiveListHolder holder;
        PcenterActiveBean pcenterActiveBean = activeList.get(position);
        // Only a new row is inflated and has its four text views looked up; a recycled row reuses
        // the holder from its tag.
        if (convertView == null) {
            holder = new ActiveListHolder();
            convertView = layoutInflater.inflate(XTInflaterUtils.getLayout(mContext, "xt_active_list_item"), null);
            holder.title = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_active_tv_title"));
            holder.desc = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_active_tv_desc"));
            holder.time = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_active_tv_time"));
            holder.status = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_active_tv_status"));

            convertView.setTag(holder);
        } else {
            holder = (ActiveListHolder) convertView.getTag();
        }
        holder.title.setText(pcenterActiveBean.getTitle());
        holder.desc.setText(pcenterActiveBean.getDescription());
        holder.time.setText(pcenterActiveBean.getCreatetime());
        // Only is_read equal to 1 counts as read; 0 or any other value gets the black title and
        // the unread badge. Both style branches set a value on every bind, so a recycled row never
        // keeps the previous row's title color or badge.
        if (pcenterActiveBean.getIs_read() == 1) {
            holder.title.setTextColor(mContext.getResources().getColor(XTInflaterUtils.getColor(mContext, "xt_color_zi_hui4")));
        } else {
            holder.title.setTextColor(mContext.getResources().getColor(XTInflaterUtils.getColor(mContext, "xt_color_zi_black")));
        }
        if (pcenterActiveBean.getIs_read() == 1) {
            holder.status.setText("已读");
            // Read notices use the unreply background, and unread ones use the reply background.
            holder.status.setBackgroundResource(XTInflaterUtils.getDrawable(mContext, "xt_feedback_unreply"));
        } else {
            holder.status.setText("未读");
            holder.status.setBackgroundResource(XTInflaterUtils.getDrawable(mContext, "xt_feedback_reply"));
        }

        return convertView;
    }

    public class ActiveListHolder {
        public TextView title;
        public TextView desc;
        public TextView time;
        public TextView status;
    }
}
