/*
 * Setters return the provider so they can be chained before calling
 * showRealNamePlayerOnlineTimeOutDialog, whose message they choose.
 */
package com.ixtalor.sdk.ui.addiction;

import android.app.Activity;

/**
 * 防沉迷提示
 */
public interface IAntiAddictionProvider {

    IAntiAddictionProvider setVisitors(boolean isVisitors);

    IAntiAddictionProvider setOnlineTimeOut(boolean isOnlineTimeOut);

    /**
     * true：未成年人禁止游戏时段；false：今日游戏时长已用完
     */
    IAntiAddictionProvider setTimeOutType(boolean isCurfew);

    /**
     * 游戏时长已用完（或禁止游戏时段）提示
     */
    void showRealNamePlayerOnlineTimeOutDialog(Activity activity);

    /**
     * 未成年人防沉迷规则提示
     */
    void showAntiAddictionAlertDialog(Activity activity, boolean hasIdCard, boolean isRecharge);
}
