/*
 * Static pass-throughs for dp-to-pixel conversion and status bar height, both handed to the paysdk
 * utility classes with the caller's context.
 */
package com.ixtalor.sdk.core.util;

import android.content.Context;

import com.ixtalor.paysdk.utils.DeviceInfo;
import com.ixtalor.paysdk.utils.Utils;

/**
 * 屏幕尺寸
 */
public class DisplayHelper {

    private DisplayHelper() {
    }

    public static int dp2px(Context context, int dp) {
        return Utils.dip2px(context, dp);
    }

    public static int getStatusBarHeight(Context context) {
        return DeviceInfo.getStatusBarHeight(context);
    }
}
