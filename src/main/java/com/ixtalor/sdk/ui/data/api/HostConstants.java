/*
 * Builds every endpoint URL once, when the class is first loaded, by appending a path to a host
 * string. The host comes from the ip_address meta-data in the app's manifest and falls back to the
 * ipAddress of the option held by OptionManager. That option must therefore be set before any
 * field of this class is first read, and later changes to it are not seen.
 */
package com.ixtalor.sdk.ui.data.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ixtalor.sdk.core.provider.ApplicationWrapper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.ui.data.db.OptionManager;

/**
 * 接口地址：服务器地址 + "/" + 接口名。
 * 服务器地址取清单meta-data的ip_address，没有时取游戏配置Option的ipAddress。
 */
public class HostConstants {

    /**
     * Declared first so that it is initialised before the endpoint fields below. Static fields
     * initialise in textual order, so a field placed above this one would see HOST as null and
     * build a URL that starts with null.
     */
    public static final String HOST = getHost();

    public static final String login = HOST + "/login";
    public static final String register = HOST + "/register";
    public static final String manySendCode = HOST + "/manySendCode";
    public static final String phoneLogin = HOST + "/phoneLogin";
    public static final String setPassword = HOST + "/setPassword";
    public static final String getSubList = HOST + "/getSubList";
    public static final String userPlayRegister = HOST + "/userPlayRegister";
    public static final String userPlayLogin = HOST + "/userPlayLogin";
    public static final String newRealname_find = HOST + "/newRealname_find";
    public static final String getUserInfo = HOST + "/getUserInfo";
    public static final String setUserPlayInfo = HOST + "/setUserPlayInfo";
    public static final String getUserLogintimeSum = HOST + "/getUserLogintimeSum";
    public static final String logout = HOST + "/logout";
    public static final String getTotal = HOST + "/getTotal";
    public static final String upload = HOST + "/upload";
    public static final String uploadPortrait = HOST + "/uploadPortrait";
    public static final String changeNickName = HOST + "/changeNickName";
    public static final String changePassword = HOST + "/changePassword";
    public static final String bindPhone = HOST + "/bindPhone";
    public static final String userVerified = HOST + "/userVerified";
    public static final String modPayPassword = HOST + "/modPayPassword";
    public static final String getTicketList = HOST + "/getTicketList";
    public static final String getGiftList = HOST + "/getGiftList";
    public static final String getGiftCode = HOST + "/getGiftCode";
    public static final String getSpendOrder = HOST + "/getSpendOrder";
    public static final String createSpendOrderNews = HOST + "/createSpendOrderNews";
    public static final String getUserPi = HOST + "/getUserPi";
    public static final String getVouchersList = HOST + "/getVouchersList";
    public static final String getCouponList = HOST + "/getCouponList";
    public static final String getUserIndulgeNew = HOST + "/getUserIndulgeNew";
    public static final String checkFreePassword = HOST + "/checkFreePassword";
    public static final String payOrderNew = HOST + "/payOrderNew";
    public static final String getSpendOrderDetail = HOST + "/getSpendOrderDetail";

    /**
     * Reads the manifest meta-data through PackageManager with GET_META_DATA; a missing bundle or
     * a missing key leaves the empty string.
     */
    private static String getHost() {
        String host = "";
        try {
            Context context = ApplicationWrapper.context();
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            host = metaData != null ? metaData.getString("ip_address", "") : "";
        } catch (PackageManager.NameNotFoundException e) {
            // A lookup failure only logs and keeps the empty host, so the option fallback below is
            // used.
            LogHelper.e(e.getMessage());
        }
        // Example: with ip_address set to a host H in the manifest, login becomes H/login; with it
        // absent or empty, the option's ipAddress is used as given.
        return TextHelper.isNotEmpty(host) ? host : OptionManager.with().getOption().getIpAddress();
    }
}
