/*
 * A RelativeLayout that inflates its own toolbar layout by name and keeps the title text and
 * navigation view, so the setters can change the title, its size and the navigation click.
 */
package com.ixtalor.sdk.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.util.ResHelper;

/**
 * 标题栏：返回按钮与居中的标题
 */
public class MaterialToolBar extends RelativeLayout {

    private final TextView tvTitle;
    private final View navigation;

    public MaterialToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true, the inflated views become children of this layout, so the
        // lookups by id name below search them.
        LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "xt_layout_material_toolbar"), this, true);
        tvTitle = ResHelper.findViewById(this, "xt_toolbar_title");
        navigation = ResHelper.findViewById(this, "xt_toolbar_navigation");
    }

    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }

    /**
     * 标题字号（sp）
     */
    public void setTitleSize(float size) {
        // Sizes in sp follow the user's font scale setting.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setNavigationOnClickListener(OnClickListener listener) {
        navigation.setOnClickListener(listener);
    }
}
