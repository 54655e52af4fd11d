/*
 * Holds shared constants for login and payment, plus small helpers that check whether the WeChat
 * or Alipay app is installed and that open the platform client through its custom URL scheme.
 */
package com.ixtalor.sdk.ui.data.api;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.ixtalor.sdk.core.provider.ApplicationWrapper;

import java.util.Arrays;
import java.util.List;

/**
 * SDK常量
 */
public class Constant {

    /**
     * 登录前申请的权限
     */
    public static final List<String> PERMISSION = Arrays.asList(
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE);

    /**
     * 支付方式，与服务器的payCode一致
     */
    public static final String PAYMENT_METHOD_ALIPAY = "alipay";
    public static final String PAYMENT_METHOD_WECHAT = "wechat";

    public static boolean isWeChatInstalled() {
        return isInstalled("com.tencent.mm");
    }

    public static boolean isAliPayInstalled() {
        return isInstalled("com.eg.android.AlipayGphone");
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is not installed, and that
     * exception is turned into false.
     */
    private static boolean isInstalled(String packageName) {
        try {
            ApplicationWrapper.context().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 平台客户端（3011）的打开地址：%s为名称，后接类型
     */
    public static String getAppAuthUrl() {
        // Callers fill %s through String.format and append the type value after type=.
        return "xt3011://app/open?name=%s&type=";
    }

    /**
     * 打开平台客户端（3011）
     */
    public static void start3011APP(Activity activity, String url) {
        // Throws ActivityNotFoundException if no installed app handles the xt3011 scheme.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
