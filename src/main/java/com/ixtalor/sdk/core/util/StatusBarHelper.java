/*
 * Paints the status bar in one color and picks the icon contrast from that color's luminance.
 */
package com.ixtalor.sdk.core.util;

import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏
 */
public class StatusBarHelper {

    private StatusBarHelper() {
    }

    /**
     * 状态栏设为指定颜色，浅色时状态栏文字为深色
     */
    public static void translucent(Window window, int color) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        boolean isLight = Color.luminance(color) > 0.5f;
        // Luminance above 0.5 asks for dark icons (white is 1.0), while black (0) sets no flags.
        // This call replaces the whole flag set.
        window.getDecorView().setSystemUiVisibility(isLight ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0);
    }
}
