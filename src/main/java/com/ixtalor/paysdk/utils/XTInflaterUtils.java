/*
 * Resolves resources by name and type to ids at run time, so code can find layouts, views and
 * strings without a generated R class. Every getter forwards to one lookup.
 */
package com.ixtalor.paysdk.utils;

import android.content.Context;

/**
 * 按名称查找资源 id
 */
public class XTInflaterUtils {

    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getDrawable(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getAnim(Context context, String name) {
        return getIdentifier(context, name, "anim");
    }

    public static int getStyle(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getString(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getColor(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    private static int getIdentifier(Context context, String name, String type) {
        // Searches the app's own package, so resources merged into the app are found. A missing
        // name gives 0 instead of throwing.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
