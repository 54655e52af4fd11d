/*
 * Looks up resources by name at runtime through XTInflaterUtils instead of by generated id; the
 * string and color helpers resolve that id to the value itself, and getStringArray goes through
 * getIdentifier directly.
 */
package com.ixtalor.sdk.core.util;

import android.content.Context;
import android.view.View;

import com.ixtalor.paysdk.utils.XTInflaterUtils;

/**
 * 按名称查找资源
 */
public class ResHelper {

    private ResHelper() {
    }

    public static int getLayout(Context context, String name) {
        return XTInflaterUtils.getLayout(context, name);
    }

    public static int getId(Context context, String name) {
        return XTInflaterUtils.getId(context, name);
    }

    public static int getDrawable(Context context, String name) {
        return XTInflaterUtils.getDrawable(context, name);
    }

    public static int getStyle(Context context, String name) {
        return XTInflaterUtils.getStyle(context, name);
    }

    public static String getString(Context context, String name) {
        return context.getString(XTInflaterUtils.getString(context, name));
    }

    /**
     * 颜色值（不是资源id）
     */
    public static int getColor(Context context, String name) {
        // The theme argument lets theme-dependent color resources resolve against the caller's
        // theme.
        return context.getResources().getColor(XTInflaterUtils.getColor(context, name), context.getTheme());
    }

    public static String[] getStringArray(Context context, String name) {
        // An unknown name gives identifier 0, which getStringArray rejects with
        // Resources.NotFoundException.
        return context.getResources().getStringArray(
                context.getResources().getIdentifier(name, "array", context.getPackageName()));
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewById(View parent, String idName) {
        // The cast is unchecked, so a wrong T shows up as a ClassCastException where the caller
        // assigns the result; an id missing from the tree yields null.
        return (T) parent.findViewById(getId(parent.getContext(), idName));
    }
}
