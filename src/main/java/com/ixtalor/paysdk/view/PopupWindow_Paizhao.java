/*
 * Builds a full-width popup from a layout looked up by name and wires its three buttons in the
 * constructor. The caller only has to show it.
 */
package com.ixtalor.paysdk.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ixtalor.paysdk.utils.XTInflaterUtils;

/**
 * 更换头像的底部弹窗（布局 xt_popwind_paizhao）：“拍照”(paizhao)、“从相册选择”(xiangce) 交给调用者的监听，“取消”关闭弹窗。
 */
public class PopupWindow_Paizhao extends PopupWindow {

    public PopupWindow_Paizhao(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        // Inflated with no parent, so the root's layout params are ignored and the size comes from
        // setWidth/setHeight below.
        View view = LayoutInflater.from(context).inflate(XTInflaterUtils.getLayout(context, "xt_popwind_paizhao"), null);
        // The same listener gets both items, so it has to tell them apart by the clicked view's
        // id.
        view.findViewById(XTInflaterUtils.getId(context, "paizhao")).setOnClickListener(itemsOnClick);
        view.findViewById(XTInflaterUtils.getId(context, "xiangce")).setOnClickListener(itemsOnClick);
        view.findViewById(XTInflaterUtils.getId(context, "xt_popwind_paizhao_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable, with a background drawable set, lets a tap outside or
        // the back key close the popup; the transparent drawable keeps the layout's own look.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
