/*
 * Binds activity items to list rows showing cover image, title, introduction, game name and label.
 * setData swaps in a new set of items and addData extends the current one; each ends with
 * notifyDataSetChanged so the list rebuilds from getCount and getView. getView inflates the item
 * layout only when no recycled view is given and otherwise reuses the holder stored in that view's
 * tag.
 */
package com.ixtalor.paysdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.paysdk.bean.MovableBean;
import com.ixtalor.paysdk.utils.Utils;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.List;

public class MovableAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Items are copied into this list by reference, so the adapter's rows change only through
     * setData and addData.
     */
    private List<MovableBean> list = new ArrayList<>();
    private Context mContext;

    public MovableAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        mContext = context;
    }

    /**
     * An empty argument clears every row, while addData keeps existing rows and places new ones
     * after them.
     */
    public void setData(List<MovableBean> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void addData(List<MovableBean> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MovableBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it names a slot in the list rather than a particular
        // item.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MovableBean movableBean = list.get(position);
        MovableHolder holder;
        // On first use the layout and its five children are looked up by name and stored in a
        // holder; a recycled view returns that holder from its tag.
        if (convertView == null) {
            holder = new MovableHolder();
            convertView = inflater.inflate(XTInflaterUtils.getLayout(mContext, "xt_adapter_movable_list_item"), null);
            holder.ivGameIcon = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_iv_game_icon"));
            holder.tvTitle = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_title"));
            holder.tvContent = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_content"));
            holder.tvGameName = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_game_name"));
            holder.tvLabel = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_label"));
            convertView.setTag(holder);
        } else {
            holder = (MovableHolder) convertView.getTag();
        }
        // All five fields are set on each bind so a reused view drops the values of the item it
        // showed before.
        Utils.fillImage(holder.ivGameIcon, movableBean.getCover());
        holder.tvTitle.setText(movableBean.getTitle());
        holder.tvContent.setText(movableBean.getIntroduce());
        holder.tvGameName.setText(movableBean.getGame_name());
        holder.tvLabel.setText(movableBean.getLabel());
        return convertView;
    }

    public class MovableHolder {
        public ImageView ivGameIcon;
        public TextView tvTitle;
        public TextView tvContent;
        public TextView tvGameName;
        public TextView tvLabel;
    }
}
