/*
 * Supplies SpringView's header view and switches its title and spinner as SpringView reports drag
 * progress. getView has to run first because it fills the two view fields the other callbacks use;
 * SpringView.setHeader calls it.
 */
package com.ixtalor.paysdk.view.spring;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtalor.paysdk.utils.XTInflaterUtils;

/**
 * SpringView 的默认头部（布局 xt_spring_view_default_header）：下拉时显示“下拉刷新”/“松开刷新”，刷新时显示转圈和“正在刷新”。
 */
public class SimpleHeader extends BaseHeader {

    private Context context;
    private TextView headerTitle;
    private ProgressBar headerProgressbar;

    public SimpleHeader(Context context) {
        this.context = context;
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup viewGroup) {
        // With attachToRoot true, inflate returns viewGroup itself, not the header root, so the
        // lookups below search the whole SpringView. SpringView.addHandlerView spots that return
        // value and takes the last child as the header.
        View view = inflater.inflate(XTInflaterUtils.getLayout(context, "xt_spring_view_default_header"), viewGroup, true);
        headerTitle = view.findViewById(XTInflaterUtils.getId(context, "xt_default_header_title"));
        headerProgressbar = view.findViewById(XTInflaterUtils.getId(context, "xt_default_header_progressbar"));
        // The spinner's drawable is resolved by name at run time, like the layout and ids.
        headerProgressbar.setIndeterminateDrawable(context.getResources().getDrawable(XTInflaterUtils.getDrawable(context, "xt_progress_small")));
        return view;
    }

    /**
     * The header keeps its current text while a drag starts.
     */
    @Override
    public void onPreDrag(View header) {

    }

    @Override
    public void onDropAnim(View header, int dy) {

    }

    /**
     * upORdown is true when the pull reaches the header's height and false when it drops back
     * under it.
     */
    @Override
    public void onLimitDes(View header, boolean upORdown) {
        if (upORdown) {
            headerTitle.setText("松开刷新");
        } else {
            headerTitle.setText("下拉刷新");
        }
    }

    @Override
    public void onStartAnim() {
        headerTitle.setText("正在刷新");
        headerProgressbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFinishAnim() {
        // Resets the title and hides the spinner so the next pull starts from the initial look;
        // INVISIBLE keeps the spinner's space, so the title does not shift.
        headerTitle.setText("下拉刷新");
        headerProgressbar.setVisibility(View.INVISIBLE);
    }
}
