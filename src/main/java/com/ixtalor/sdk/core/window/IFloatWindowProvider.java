/*
 * Contract for a floating window. create builds it hidden and setVisible shows or hides it. remove
 * tears it down and can run a task afterwards, and two setters attach creation and touch
 * listeners.
 */
package com.ixtalor.sdk.core.window;

import com.ixtalor.sdk.core.window.callback.OnFloatWindowCallback;
import com.ixtalor.sdk.core.window.callback.OnFloatWindowTouchEventCallback;

/**
 * 悬浮窗
 */
public interface IFloatWindowProvider {

    /**
     * 创建悬浮窗（创建后为隐藏状态，由setVisible显示）
     */
    IFloatWindowProvider create();

    boolean isShowing();

    void setVisible(boolean isVisible);

    void remove();

    /**
     * 移除悬浮窗，完成后执行runnable
     */
    void remove(Runnable runnable);

    void setOnCallback(OnFloatWindowCallback callback);

    void setOnTouchEventCallback(OnFloatWindowTouchEventCallback callback);
}
