package com.ixtalor.sdk.core.window.callback;

import android.view.View;

/**
 * 悬浮窗创建结果回调
 */
public interface OnFloatWindowCallback {

    /**
     * @param view      悬浮窗的根视图
     * @param isCreated 是否创建成功
     * @param message   结果描述
     */
    void createdResult(View view, boolean isCreated, String message);
}
