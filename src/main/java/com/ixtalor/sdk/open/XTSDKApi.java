package com.ixtalor.sdk.open;

import android.app.Activity;

import com.ixtalor.sdk.open.api.OnPictureSelectedCallbacks;
import com.ixtalor.sdk.open.api.OnRechargeResultCallbacks;
import com.ixtalor.sdk.open.data.OrderBody;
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

    /**
     * 显示充值页面
     */
    private void showRecharge(Activity activity, OrderBody order, OnRechargeResultCallbacks callbacks) {
    }

    /**
     * 显示/关闭悬浮球
     */
    public void showFloatWindow(boolean isShow) {
    }

    public boolean isShowingFloatWindow() {
        return false;
    }

    /**
     * 显示/关闭菜单（个人中心）
     */
    public void showMenu(boolean isShow) {
    }

    /**
     * 拍照或从相册选择图片
     */
    public void showPicture(OnPictureSelectedCallbacks callbacks) {
    }
}
