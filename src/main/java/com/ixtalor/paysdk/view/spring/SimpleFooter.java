/*
 * Footer for a pull-to-load list, showing a label and a progress spinner. getView must run first:
 * it inflates the layout and caches the title and progress bar that the other callbacks change.
 * Past the drag limit the label asks the user to release to load more; otherwise it reads "view
 * more". Loading hides the label and shows the spinner, and finishing restores the label.
 */
package com.ixtalor.paysdk.view.spring;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtalor.paysdk.utils.XTInflaterUtils;

public class SimpleFooter extends BaseFooter {

    private Context context;
    private TextView footerTitle;
    private ProgressBar footerProgressbar;
    private int rotationSrc;
    /**
     * Defaults the spinner to the drawable resource named xt_progress_small.
     */
    public SimpleFooter(Context context) {
        this(context, XTInflaterUtils.getDrawable(context,"xt_progress_small"));
    }

    public SimpleFooter(Context context,int rotationSrc) {
        this.context = context;
        this.rotationSrc = rotationSrc;
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup viewGroup) {
        // With attachToRoot true, inflate returns viewGroup itself, so the lookups below search
        // the whole parent.
        View view = inflater.inflate(XTInflaterUtils.getLayout(context,"xt_spring_view_default_footer"), viewGroup, true);
        footerTitle = view.findViewById(XTInflaterUtils.getId(context,"xt_default_footer_title"));
        footerProgressbar = view.findViewById(XTInflaterUtils.getId(context,"xt_default_footer_progressbar"));
        // Swaps the spinner's indeterminate animation for the drawable id given to the
        // constructor.
        footerProgressbar.setIndeterminateDrawable(context.getResources().getDrawable(rotationSrc));
        return view;
    }

    @Override
    public void onPreDrag(View footer) {

    }

    @Override
    public void onDropAnim(View footer, int dy) {

    }

    @Override
    public void onLimitDes(View footer, boolean upORdown) {
        // True switches the label to the release prompt; false restores the default text.
        if (upORdown) {
            footerTitle.setText("松开载入更多");
        } else {
            footerTitle.setText("查看更多");
        }
    }

    /**
     * The spinner takes over the label's place while loading; INVISIBLE keeps the footer height
     * fixed.
     */
    @Override
    public void onStartAnim() {
        footerTitle.setVisibility(View.INVISIBLE);
        footerProgressbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFinishAnim() {
        footerTitle.setText("查看更多");
        footerTitle.setVisibility(View.VISIBLE);
        footerProgressbar.setVisibility(View.INVISIBLE);
    }
}
