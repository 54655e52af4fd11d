/*
 * Reads the status bar height from the platform's "status_bar_height" dimension, found by name in
 * the android package; getIdentifier gives 0 when it is absent, hence the 0 fallback.
 */
package com.ixtalor.paysdk.utils;

import android.content.Context;

/**
 * 设备屏幕信息（悬浮球用）
 */
public class DeviceInfo {

    /**
     * 状态栏高度（px），取不到时为 0
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}
