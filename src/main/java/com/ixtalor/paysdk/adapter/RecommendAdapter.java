/*
 * Lists recommended games. setData swaps in the caller's list object itself and notifies the view.
 * getView builds or reuses a RecommendHolder and fills the icon, name, file size and feature text
 * from the RecommendGameBean. It also attaches a click handler to the detail text view that opens
 * the game's url through a VIEW intent.
 */
package com.ixtalor.paysdk.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.paysdk.bean.RecommendGameBean;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.Utils;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐游戏列表
 *
 */

public class RecommendAdapter extends BaseAdapter {
    /**
     * Starts empty, so getCount returns 0 before setData is called. After setData this field is
     * the caller's own list: later changes the caller makes show up here once notifyDataSetChanged
     * runs, and a null argument makes getCount throw.
     */
    private List<RecommendGameBean> list = new ArrayList<RecommendGameBean>();
    private LayoutInflater inflater;
    private Context mContext;

    public RecommendAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.mContext = context;
    }

    public void setData(List<RecommendGameBean> data) {
        this.list = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public RecommendGameBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final RecommendGameBean recommendGameBean = list.get(position);
        RecommendHolder holder = null;
        if (convertView == null) {
            holder = new RecommendHolder();
            // A new row inflates the list item layout and looks up its five views by resource name
            // once; recycled rows reuse those views through the tag.
            convertView = inflater.inflate(XTInflaterUtils.getLayout(mContext, "xt_adapter_recommend_list_item"), null);
            holder.ivGameIcon = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_iv_icon"));
            holder.tvGameName = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_game_name"));
            holder.tvGameSize = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_game_size"));
            holder.tvGameSynopsis = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_game_synopsis"));
            holder.tvToInfo = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_to_info"));
            convertView.setTag(holder);
        } else {
            holder = (RecommendHolder) convertView.getTag();
        }
        Utils.fillImage(holder.ivGameIcon, recommendGameBean.getIcon());
        holder.tvGameName.setText(recommendGameBean.getName());
        holder.tvGameSize.setText(recommendGameBean.getFilesize());
        holder.tvGameSynopsis.setText(recommendGameBean.getFeatures());
        // A new listener is attached on every call and replaces the one left on a recycled row, so
        // a click always acts on the bean of the row currently shown.
        holder.tvToInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = recommendGameBean.getUrl();
                // An empty url, as judged by the package's TextUtils.isEmpty, makes the click do
                // nothing; otherwise the url is parsed as it stands.
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    // Started from the Context given to the constructor; if no activity can handle
                    // the uri, startActivity throws ActivityNotFoundException, and that exception
                    // is not caught here.
                    mContext.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    public class RecommendHolder {
        public ImageView ivGameIcon;
        public TextView tvGameName;
        public TextView tvGameSize;
        public TextView tvGameSynopsis;
        public TextView tvToInfo;
    }
}
