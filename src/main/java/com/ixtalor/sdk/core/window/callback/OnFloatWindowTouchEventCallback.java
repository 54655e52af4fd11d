/*
 * Listener that receives each touch event along with the floating window's view.
 */
package com.ixtalor.sdk.core.window.callback;

import android.view.MotionEvent;
import android.view.View;

/**
 * 悬浮窗触摸事件回调
 */
public interface OnFloatWindowTouchEventCallback {

    void onTouchEventChanged(View view, MotionEvent event);
}
