/*
 * Lists saved login records by user name for a selection list, each row carrying a close icon that
 * deletes its record. The adapter uses the caller's list directly, and a deletion reloads the
 * saved record map through Utils, removes the row's name, rebuilds the shared list from the
 * remaining entries, refreshes the rows and saves the map back. Every getView call inflates a
 * fresh row, so no recycling or holder is involved.
 */
package com.ixtalor.paysdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.paysdk.bean.UserInfoListBean;
import com.ixtalor.paysdk.utils.ConfigUtils;
import com.ixtalor.paysdk.utils.Utils;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

import java.util.List;
import java.util.Map;

public class LoginListAdapter extends BaseAdapter {
    private List<UserInfoListBean> userList;
    private LayoutInflater inflater;
    private Context mContext;
    private ConfigUtils mConfig;

    /**
     * Leaves every field null; getCount then reports zero rows.
     */
    public LoginListAdapter() {

    }

    public LoginListAdapter(Context mContext, List<UserInfoListBean> userList) {
        super();
        this.mContext = mContext;
        this.mConfig = new ConfigUtils(mContext);
        // Keeps the caller's list itself, so the close action's clear and re-add also change that
        // list.
        this.userList = userList;
        this.inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return userList == null ? 0 : userList.size();
    }

    @Override
    public List<UserInfoListBean> getItem(int position) {
        return userList;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is not used.
        View view = inflater.inflate(XTInflaterUtils.getLayout(mContext, "xt_popwind_login_record_item"), null);
        final UserInfoListBean infoBean = userList.get(position);

        ImageView image_close = view.findViewById(XTInflaterUtils.getId(mContext, "iv_close"));
        final TextView tv_name = view.findViewById(XTInflaterUtils.getId(mContext, "tv_loginid"));
        tv_name.setText(infoBean.getUsername());

        image_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Map<String, String> map = Utils.getLoginRecord(mConfig);
                // The key removed is the row's displayed name, trimmed, so it matches a stored
                // record only when the stored user name has no surrounding spaces.
                String user_name = tv_name.getText().toString().trim();
                map.remove(user_name);

                if (map != null) {
                    // Rebuilding from the map's key set means row order follows the map's
                    // iteration order, not the order the list had before.
                    userList.clear();
                    for (String userName : map.keySet()) {
                        UserInfoListBean infoBean = new UserInfoListBean();
                        infoBean.setUsername(userName);
                        infoBean.setPassword(map.get(userName));
                        userList.add(infoBean);
                    }
                    notifyDataSetChanged();
                }
                // Saved after the rows refresh, using the same map the name was removed from.
                Utils.saveLoginRecord(mConfig, map);
            }
        });
        return view;
    }
}
