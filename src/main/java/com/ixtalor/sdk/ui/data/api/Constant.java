package com.ixtalor.sdk.ui.data.api;

import android.Manifest;
import android.content.pm.PackageManager;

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

    private static boolean isInstalled(String packageName) {
        try {
            ApplicationWrapper.context().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
