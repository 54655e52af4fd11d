/*
 * Each permission() call checks overlay permission again and then starts the floating service,
 * opens the settings page, or logs.
 */
package com.ixtalor.paysdk.miui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.ixtalor.paysdk.server.XTHFloatService;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.ToastUtil;

/**
 * 悬浮球启动：有悬浮窗权限（M 以下安装时即有）就启动 XTHFloatService；没有就提示并打开系统的悬浮窗权限设置页，
 * 每个实例只打开一次，之后再没有权限只记日志，免得每次回到游戏都被带去设置页。XTApiFactory.startFloating 调用。
 */
public class XmDgModel {
    private static final String TAG = "XmDgModel";
    /** 已经打开过一次权限设置页 */
    private boolean asked;

    public XmDgModel(Context context) {
    }

    public void permission(Context context) {
        // The version check comes first, so canDrawOverlays, added in API 23, is only called on M
        // or newer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) {
            context.startService(new Intent(context, XTHFloatService.class));
        } else if (!asked) {
            asked = true;
            ToastUtil.show(context, "请开启悬浮窗权限，以便显示悬浮球");
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
            // context 可能是 Application（TransparencyActivity 登录成功时传入）
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            LogUtils.w(TAG, "no overlay permission, floating ball not shown");
        }
    }
}
