/*
 * Static helpers that join brand, model and release into one device string, fetch the MAC address
 * through the application context, and open the system details screen for the calling app.
 */
package com.ixtalor.sdk.core.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.ixtalor.paysdk.utils.DeviceManagerUtil;
import com.ixtalor.sdk.core.provider.ApplicationWrapper;

/**
 * 设备信息
 */
public class DeviceHelper {

    private DeviceHelper() {
    }

    /**
     * 设备信息：品牌、型号、系统版本
     */
    public static String getDeviceInfo() {
        return DeviceManagerUtil.getBrand() + " " + DeviceManagerUtil.getModel()
                + " Android " + DeviceManagerUtil.getRelease();
    }

    public static String getMacAddress() {
        return DeviceManagerUtil.getMAC(ApplicationWrapper.context());
    }

    /**
     * 打开当前应用的设置页面
     */
    public static void startCurrentApplicationSettingActivity(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package scheme with the activity's own package name points the settings screen at
        // this app.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
