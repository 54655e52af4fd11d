/*
 * Shows the user's sub accounts, one row each with its nickname, and highlights the row whose uid
 * matches the currently logged-in sub account. setList replaces the rows and triggers a redraw.
 * getView asks getLoginUid for that uid on every bind, so a change of login shows on the next
 * redraw without reloading the list.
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

import com.ixtalor.paysdk.bean.SubAccountBean;
import com.ixtalor.paysdk.bean.model.LoginSubUserModel;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户中心的小号适配器
 */
public class PCenterSubListAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    private List<SubAccountBean> list = new ArrayList<SubAccountBean>();

    public PCenterSubListAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
    }


    public void setList(List<SubAccountBean> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();

    }


    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * Returns the backing list itself for every position rather than one element, so callers index
     * it themselves, and any change they make to it changes what the adapter shows.
     */
    @Override
    public List<SubAccountBean> getItem(int position) {
        return list;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SubAccountBean beanUser = list.get(position);
        // A new row is inflated on every call and convertView is not reused, so each row starts
        // from the layout defaults and no view state carries over between rows.
        View v = inflater.inflate(XTInflaterUtils.getLayout(mContext,"xt_sub_account_item"),null);
        RelativeLayout rootLayout = v.findViewById(XTInflaterUtils.getId(mContext,"xt_root_layout"));

        TextView textView = v.findViewById(XTInflaterUtils.getId(mContext,"xt_tv_sub_account_name"));
        ImageView imageView = v.findViewById(XTInflaterUtils.getId(mContext,"xt_iv_edit_sub_account"));
        ImageView iv_login_flag = v.findViewById(XTInflaterUtils.getId(mContext,"iv_login_flag"));
        String uid = getLoginUid();
        // A row is highlighted only when a logged-in uid exists and equals the row's uid; equals
        // is called on the bean's uid, so each bean needs a non-null uid while someone is logged
        // in.
        if (!TextUtils.isEmpty(uid)){
            if (beanUser.getUid().equals(uid)){
                rootLayout.setBackgroundResource(XTInflaterUtils.getDrawable(mContext,"xt_petite_sel"));
                textView.setTextColor(mContext.getResources().getColor(XTInflaterUtils.getColor(mContext,"xt_color_white")));
                iv_login_flag.setVisibility(View.VISIBLE);
            }else {
                rootLayout.setBackgroundResource(XTInflaterUtils.getDrawable(mContext,"xt_petite_del"));
                textView.setTextColor(mContext.getResources().getColor(XTInflaterUtils.getColor(mContext,"xt_color_theme")));
                iv_login_flag.setVisibility(View.GONE);
            }

        }else {
            // With no logged-in uid, every row gets the unselected style.
            rootLayout.setBackgroundResource(XTInflaterUtils.getDrawable(mContext,"xt_petite_del"));
            textView.setTextColor(mContext.getResources().getColor(XTInflaterUtils.getColor(mContext,"xt_color_theme")));
            iv_login_flag.setVisibility(View.GONE);
        }
        textView.setText(beanUser.getNickname());

        return v;
    }

    /**
     * 当前登录的小号
     */
    protected String getLoginUid() {
        // Protected so that a subclass can supply the uid another way; the default reads it from
        // the LoginSubUserModel singleton.
        return LoginSubUserModel.getInstance().getUid();
    }

    public void setItemBackground(View view,int position){

    }

    public void setTextColor(int position){

    }

    public void setVisibilityIcon(boolean visibility){

    }
}
