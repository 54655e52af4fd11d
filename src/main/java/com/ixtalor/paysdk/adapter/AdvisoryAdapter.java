/*
 * Feeds advisory items to a list view, one row each, showing a cover image, title, introduction,
 * game name and label. setData replaces the held items and addData appends to them; both then call
 * notifyDataSetChanged so the list asks again for getCount and getView. getView reuses recycled
 * rows through a holder kept in the view tag, so the layout and its child views, found by resource
 * name through XTInflaterUtils, are looked up once per row view rather than on every bind.
 */
package com.ixtalor.paysdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.paysdk.bean.AdvisoryBean;
import com.ixtalor.paysdk.utils.Utils;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.List;

public class AdvisoryAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * The adapter keeps its own list and copies element references into it, so later changes to a
     * list passed to setData or addData do not reach the rows until another call.
     */
    private List<AdvisoryBean> list = new ArrayList<>();
    private Context mContext;

    public AdvisoryAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        mContext = context;
    }

    /**
     * Clears before adding, so an empty argument leaves zero rows; a null argument makes addAll
     * throw after the old rows are already gone.
     */
    public void setData(List<AdvisoryBean> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void addData(List<AdvisoryBean> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public AdvisoryBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so a row's id changes when setData puts different items ahead
        // of it; appending with addData leaves earlier ids as they were.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final AdvisoryBean advisoryBean = list.get(position);
        AdvisoryHolder holder;
        // A null convertView means no recycled view is available: inflate the item layout, find
        // each child once and store them in a holder on the tag; otherwise the holder stored there
        // earlier is read back.
        if (convertView == null) {
            holder = new AdvisoryHolder();
            convertView = inflater.inflate(XTInflaterUtils.getLayout(mContext, "xt_adapter_advisory_list_item"), null);
            holder.ivGameIcon = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_iv_game_icon"));
            holder.tvTitle = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_title"));
            holder.tvContent = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_content"));
            holder.tvGameName = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_game_name"));
            holder.tvLabel = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_label"));
            convertView.setTag(holder);
        } else {
            holder = (AdvisoryHolder) convertView.getTag();
        }
        // Every field is rebound on each call, because a recycled view still shows the data of the
        // row it last displayed.
        Utils.fillImage(holder.ivGameIcon, advisoryBean.getCover());
        holder.tvTitle.setText(advisoryBean.getTitle());
        holder.tvContent.setText(advisoryBean.getIntroduce());
        holder.tvGameName.setText(advisoryBean.getGame_name());
        holder.tvLabel.setText(advisoryBean.getLabel());
        return convertView;
    }

    public class AdvisoryHolder {
        public ImageView ivGameIcon;
        public TextView tvTitle;
        public TextView tvContent;
        public TextView tvGameName;
        public TextView tvLabel;
    }
}
