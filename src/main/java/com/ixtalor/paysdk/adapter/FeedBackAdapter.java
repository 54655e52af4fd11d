/*
 * Lists a user's feedback entries, each row showing message text, creation time and a reply-status
 * badge. setData replaces the held entries and addData appends to them, both followed by
 * notifyDataSetChanged. getView reuses rows through a holder on the view tag and styles every bind
 * from two integer flags on the bean: is_read picks the message color and status picks the badge
 * text and background. Colors and drawables are looked up by resource name at bind time.
 */
package com.ixtalor.paysdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalor.paysdk.bean.FeedBackBean;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.List;

public class FeedBackAdapter extends BaseAdapter {

    private static String TAG = "FeedBackAdapter";
    private Context mContext;
    /**
     * Owned list filled by copying element references from the lists passed to setData and
     * addData.
     */
    private List<FeedBackBean> feedbackList = new ArrayList<>();
    private LayoutInflater layoutInflater;


    public FeedBackAdapter(Context context) {
        this.mContext = context;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Clearing first means an empty list leaves no rows, while addData keeps the existing rows and
     * adds after them.
     */
    public void setData(List<FeedBackBean> list) {
        this.feedbackList.clear();
        this.feedbackList.addAll(list);
        notifyDataSetChanged();
    }

    public void addData(List<FeedBackBean> list) {
        this.feedbackList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The list is set where the field is declared and only cleared or appended to, so the
        // count is its size.
        return feedbackList == null ? 0 : feedbackList.size();
    }

    @Override
    public Object getItem(int position) {
        return feedbackList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final FeedBackBean feedBackBean = feedbackList.get(position);
        FeedBackListHolder holder;
        // First use of a view inflates the item layout and caches its three text views in a
        // holder; later binds of the recycled view take the holder from its tag.
        if (convertView == null) {
            holder = new FeedBackListHolder();
            convertView = layoutInflater
                    .inflate(XTInflaterUtils.getLayout(mContext, "xt_feedback_list_item"), null);

            holder.message = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_feedback_tv_message"));
            holder.status = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_feedback_tv_status"));
            holder.time = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_feedback_tv_time"));
            convertView.setTag(holder);
        } else {
            holder = (FeedBackListHolder) convertView.getTag();
        }
        holder.message.setText(feedBackBean.getMessage());
        holder.time.setText(feedBackBean.getCreatetime());

        // 是否阅读 阅读后的回复 改变颜色
        if (feedBackBean.getIs_read() == 1) {
            // Only is_read equal to 1 takes this color; 0 or any other value falls to the else
            // branch, and because both branches set a color a recycled row never keeps its
            // previous one.
            holder.message.setTextColor(mContext.getResources().getColor(XTInflaterUtils.getColor(mContext, "xt_color_zi_hui4")));
        } else {
            holder.message.setTextColor(mContext.getResources().getColor(XTInflaterUtils.getColor(mContext, "xt_color_zi_black")));
        }

        // 已回复 未回复 按钮背景
        if (feedBackBean.getStatus() == 1) {
            // Status 1 gives the replied text and drawable; every other status value gives the
            // unreplied pair, with text and background both set so recycled rows stay in step.
            holder.status.setText("已回复");
            holder.status.setBackgroundResource(XTInflaterUtils.getDrawable(mContext,"xt_feedback_reply"));
        } else {
            holder.status.setText("未回复");
            holder.status.setBackgroundResource(XTInflaterUtils.getDrawable(mContext,"xt_feedback_unreply"));
        }
        return convertView;
    }


    public class FeedBackListHolder {
        public TextView message;
        public TextView status;
        public TextView time;
    }

}
