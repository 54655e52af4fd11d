package com.ixtalor.sdk.open;

import com.ixtalor.sdk.ui.data.db.OptionManager;

/**
 * SDK对外接口
 */
public class XTSDKApi {

    private static volatile XTSDKApi api;

    private XTSDKApi() {
    }

    public static XTSDKApi with() {
        if (api == null) {
            synchronized (XTSDKApi.class) {
                if (api == null) {
                    api = new XTSDKApi();
                }
            }
        }
        return api;
    }

    /**
     * 是否输出调试日志，由游戏配置的isDebug决定
     */
    public static boolean isDebug() {
        return OptionManager.with().getOption().isDebug();
    }
}
