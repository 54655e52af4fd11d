/*
 * Lists help questions. setData replaces the QuestionBean items and addData appends to them, and
 * each call is followed by notifyDataSetChanged. getView builds a row from the question list
 * layout the first time, caches its views in a QuestionListHolder kept as the view tag, and on
 * every call writes the bean's title and description into the row.
 */
package com.ixtalor.paysdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalor.paysdk.bean.pay.QuestionBean;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题列表
 *
 */

public class QuestionListAdapter extends BaseAdapter {
    private static String TAG = "QuestionListAdapter";
    private List<QuestionBean> list = new ArrayList<QuestionBean>();
    private LayoutInflater inflater;
    private Context mContext;

    public QuestionListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.mContext = context;
    }

    public void setData(List<QuestionBean> data) {
        list.clear();
        list.addAll(data);
        notifyDataSetChanged();
    }

    public void addData(List<QuestionBean> data) {
        list.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // No null check is needed because list is only created at its declaration and is otherwise
        // changed in place.
        return list.size();
    }

    @Override
    public QuestionBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so the id of a question changes whenever setData reorders
        // or replaces the rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final QuestionBean questionBean = list.get(position);
        QuestionListHolder holder = null;
        if (convertView == null) {
            holder = new QuestionListHolder();
            // Inflation and the three id lookups by resource name run only for a new row; recycled
            // rows are reached through the tag.
            convertView = inflater.inflate(XTInflaterUtils.getLayout(mContext, "xt_question_list_item"),null);
            holder.itemLayout = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_root_layout"));
            holder.tvTitle = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_question_list_item_title"));
            holder.tvContent = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_question_list_item_content"));
            convertView.setTag(holder);
        } else {
            holder = (QuestionListHolder) convertView.getTag();
        }
        // Both texts are rewritten on every call because a recycled row still shows the previous
        // question.
        holder.tvTitle.setText(questionBean.getTitle());
        holder.tvContent.setText(questionBean.getDescription());
        return convertView;
    }

    public class QuestionListHolder {
        public LinearLayout itemLayout;
        public TextView tvTitle;
        public TextView tvContent;
    }
}
