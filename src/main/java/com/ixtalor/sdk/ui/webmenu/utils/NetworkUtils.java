/*
 * Maps the device's active network to a small integer code through the system ConnectivityManager.
 */
package com.ixtalor.sdk.ui.webmenu.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixtalor.sdk.core.provider.ApplicationWrapper;

/**
 * 网络状态
 */
public class NetworkUtils {

    /**
     * 当前网络类型：0 无网络，1 WiFi，2 移动网络，3 其他
     */
    public static int getCurrentNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) ApplicationWrapper.context()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        // A missing service, no active network, or a network not yet connected all give 0. Types
        // other than Wi-Fi and mobile, such as Ethernet, give 3.
        if (info == null || !info.isConnected()) return 0;
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return 1;
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 3;
    }
}
