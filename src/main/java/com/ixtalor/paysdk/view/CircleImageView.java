package com.ixtalor.paysdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像（xt_iv_head_icon）：就是 de.hdodenhof 的 CircleImageView，放在 SDK 自己的包名下供布局引用。
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Utils.fillImage (xUtils) sets the scale types of its image options, which the circle refuses: it keeps CENTER_CROP. */
    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        super.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }
}
