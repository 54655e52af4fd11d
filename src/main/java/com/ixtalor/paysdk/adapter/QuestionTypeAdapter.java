/*
 * Shows help and question categories as rows that each have an icon and a name. setData replaces
 * the QuestionTypeBean items and addData appends to them, and each call notifies the view. For a
 * new row, getView inflates the type item layout and keeps its layout, icon and name views in a
 * QuestionTypeHolder stored as the tag. On every call it passes the bean's icon to Utils.fillImage
 * and sets the name.
 */
package com.ixtalor.paysdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.paysdk.bean.QuestionTypeBean;
import com.ixtalor.paysdk.utils.Utils;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮助与问题类型
 *
 */

public class QuestionTypeAdapter extends BaseAdapter {
    private List<QuestionTypeBean> list = new ArrayList<QuestionTypeBean>();
    private LayoutInflater inflater;
    private Context mContext;

    public QuestionTypeAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.mContext = context;
    }

    /**
     * Clears, then copies, so the adapter owns its list and the caller's list can change
     * afterwards without affecting the rows.
     */
    public void setData(List<QuestionTypeBean> data) {
        list.clear();
        list.addAll(data);
        notifyDataSetChanged();
    }
    public void addData(List<QuestionTypeBean> data) {
        list.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public QuestionTypeBean getItem(int position) {
        // The typed return value spares callers a cast; an out-of-range position throws
        // IndexOutOfBoundsException from the list.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final QuestionTypeBean questionTypeBean = list.get(position);
        QuestionTypeHolder holder = null;
        if (convertView == null) {
            holder = new QuestionTypeHolder();
            convertView = inflater.inflate(XTInflaterUtils.getLayout(mContext, "xt_question_type_item"), null);
            holder.itemLayout = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_question_item_rl"));
            holder.ivIcon = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_question_item_icon"));
            holder.tvName = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_question_item_name"));
            convertView.setTag(holder);
        } else {
            holder = (QuestionTypeHolder) convertView.getTag();
        }
        // The icon is handed to Utils.fillImage on every call, for recycled rows as well as new
        // ones, so each row gets its own bean's icon value.
        Utils.fillImage(holder.ivIcon, questionTypeBean.getIcon());
        holder.tvName.setText(questionTypeBean.getName());
        return convertView;
    }

    public class QuestionTypeHolder {
        public RelativeLayout itemLayout;
        public ImageView ivIcon;
        public TextView tvName;
    }
}
