/*
 * Root FrameLayout of a floating window. It reports each touch it sees to one callback, and while
 * the attached FloatWindow reports a drag it takes the touch stream from its children. Layout and
 * configuration changes are passed to their own callbacks after the framework has handled them.
 * The window and the callbacks are set after construction, and setWindow returns this for
 * chaining.
 */
package com.ixtalor.sdk.core.window;

import android.content.Context;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 悬浮窗的根布局：把触摸、布局和屏幕配置变化转给FloatWindow；拖动时拦截触摸，子视图收不到点击
 */
public class FloatWindowParentLayout extends FrameLayout {

    private FloatWindow window;
    private OnTouchEventCallback onTouchEventCallback;
    private Runnable onLayoutChangedCallback;
    private OnConfigurationChangedCallback onConfigurationChangedCallback;

    public FloatWindowParentLayout(Context context) {
        super(context);
    }

    public FloatWindowParentLayout setWindow(FloatWindow window) {
        this.window = window;
        return this;
    }

    public void setOnTouchCallbacks(OnTouchEventCallback callback) {
        this.onTouchEventCallback = callback;
    }

    public void setOnLayoutChangedCallback(Runnable callback) {
        this.onLayoutChangedCallback = callback;
    }

    public void setOnConfigurationChangedCallback(OnConfigurationChangedCallback callback) {
        this.onConfigurationChangedCallback = callback;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (onTouchEventCallback != null) onTouchEventCallback.onTouch(this, event);
        // Returning true while dragging takes the gesture over: children get ACTION_CANCEL, and
        // the rest of the events go to onTouchEvent.
        return isDrag() || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When no child consumes an event, dispatch calls both methods for it, so the callback can
        // see the same event twice.
        if (onTouchEventCallback != null) onTouchEventCallback.onTouch(this, event);
        return isDrag() || super.onTouchEvent(event);
    }

    private boolean isDrag() {
        // With no window set, no drag is reported and touches dispatch as usual.
        return window != null && window.isDrag();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (onLayoutChangedCallback != null) onLayoutChangedCallback.run();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (onConfigurationChangedCallback != null) onConfigurationChangedCallback.onChanged(this, newConfig);
    }

    public interface OnTouchEventCallback {
        void onTouch(View view, MotionEvent event);
    }

    public interface OnConfigurationChangedCallback {
        void onChanged(View root, Configuration newConfig);
    }
}
