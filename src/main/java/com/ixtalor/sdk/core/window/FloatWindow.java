/*
 * Shows a draggable view in a panel window attached to the host activity's window, positions it
 * from a gravity and offset, and snaps it to a screen edge after drags. create() waits for the
 * content view to be laid out, adds the wrapper layout to the WindowManager and installs touch,
 * layout, configuration and handler listeners on it. Every move works by editing the one shared
 * LayoutParams and pushing it with updateViewLayout. A finished edge snap posts a delayed message
 * that slides the view half off screen and then runs an alpha fade. Builder collects the options,
 * and build() returns the window, which must be created before setVisible or remove take effect.
 */
package com.ixtalor.sdk.core.window;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.DecelerateInterpolator;

import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.window.callback.OnFloatWindowCallback;
import com.ixtalor.sdk.core.window.callback.OnFloatWindowTouchEventCallback;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 浮框窗口
 */
public class FloatWindow extends ContextWrapper implements IFloatWindowProvider {
    /**
     * The message "what" posted to ActionHandler; when it arrives, setDelayHalfHide runs.
     */
    private static final int ACTION_AUTO_TO_EDGE = 1001;

    /**
     * Read-only options for the window's lifetime: content view, gravity, offsets, side pattern,
     * alpha pair and drag/auto-edge switches.
     */
    private final Builder builder;
    private final WindowManager windowManager;
    /**
     * The single LayoutParams instance that every position, flag and size change mutates before
     * calling updateViewLayout.
     */
    private final WindowManager.LayoutParams windowLayoutParams;
    /**
     * Wrapper that hosts the builder's content view and is the view actually added to the
     * WindowManager; it relays touch, layout and configuration events back here.
     */
    private final FloatWindowParentLayout windowParentLayout;
    /**
     * Held in an AtomicReference so getHandler can recreate the handler if the reference is ever
     * empty.
     */
    private final AtomicReference<ActionHandler> actionHandler = new AtomicReference<>();
    /**
     * Copy-on-write sets let callbacks be iterated while a setter replaces them; the setters keep
     * at most one entry each.
     */
    private final CopyOnWriteArraySet<OnFloatWindowCallback> onFloatWindowCallbacks = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<OnFloatWindowTouchEventCallback> onFloatWindowTouchEventCallbacks = new CopyOnWriteArraySet<>();
    /**
     * 状态栏高度
     */
    private final int statusBarHeight;
    /**
     * 是否已创建
     */
    private boolean isCreated;
    /**
     * 是否正在显示
     */
    private boolean isShowing;
    /**
     * 贴边动画是否沿X轴移动
     */
    private boolean isXAxis = false;
    /**
     * 是否拖动
     */
    private boolean isDrag;
    /**
     * Raw screen coordinates of the last handled touch event; each ACTION_MOVE measures its delta
     * from these and then overwrites them.
     */
    private float lastTouchX;
    private float lastTouchY = 0;
    /**
     * 父容器宽度
     */
    private int parentWidth = -1;
    /**
     * -1 means no measured size has been recorded yet, which setContentRelativePosition treats as
     * "skip repositioning".
     */
    private int parentHeight = -1;

    /**
     * Captures the status bar height once, so later configuration changes reuse the value taken at
     * construction time.
     */
    public FloatWindow(Builder builder) {
        super(builder.getBaseContext());
        this.builder = builder;
        this.actionHandler.set(new ActionHandler());
        windowLayoutParams = new WindowManager.LayoutParams();
        statusBarHeight = DisplayHelper.getStatusBarHeight(this);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // setWindow returns the layout itself, so the wrapper is built and linked back to this
        // window in one expression.
        windowParentLayout = new FloatWindowParentLayout(getBaseContext()).setWindow(this);
    }

    /**
     * Returns itself in every branch, so calls can be chained; the result reaches listeners only
     * through setCallback, and the window is built asynchronously.
     */
    @Override
    public IFloatWindowProvider create() {
        // Fails early when no Activity sits in the base context chain, because the panel window
        // needs an activity window token.
        if (getActivity() == null) {
            isCreated = false;
            LogHelper.d("创建悬浮窗异常：activity is null!");
            setCallback(false, "activity is null!");
            return this;
        }
        View decorView = getActivity().getWindow().findViewById(android.R.id.content);
        if (decorView == null) {
            isCreated = false;
            LogHelper.d("创建悬浮窗异常：decorView is null!");
            setCallback(false, "decorView is null!");
            return this;
        }
        // A second create() reports success without adding another view, so a duplicate call is
        // harmless.
        if (isCreated) {
            LogHelper.d("悬浮窗已创建，请勿重复创建！");
            setCallback(true, "悬浮窗已创建");
            return this;
        }
        // Posting to the content view defers the work until after its current layout pass, so
        // getWidth/getHeight return real sizes instead of 0.
        decorView.post(new Runnable() {
            @Override
            public void run() {
                createWindowContent(decorView);
            }
        });
        return this;
    }

    /**
     * Builds the LayoutParams, attaches the wrapper layout and then positions it; any exception
     * leaves isCreated false and is passed on as a failure message.
     */
    private void createWindowContent(View decorView) {
        try {
            int maxWidth = decorView.getWidth();
            int maxHeight = decorView.getHeight();

            // TYPE_APPLICATION_PANEL is a sub-window type, so it must carry the activity decor
            // view's token; a null token here makes addView throw into the catch below.
            getLayoutParams().token = getWindowToken();
            getLayoutParams().format = PixelFormat.RGBA_8888;
            getLayoutParams().gravity = Gravity.START | Gravity.TOP;
            getLayoutParams().width = LayoutParams.WRAP_CONTENT;
            getLayoutParams().height = LayoutParams.WRAP_CONTENT;
            getLayoutParams().type = LayoutParams.TYPE_APPLICATION_PANEL;
            // Not focusable and not touch-modal: key input stays with the activity, and touches
            // outside the floating view pass through to it.
            getLayoutParams().flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
            // 添加时先隐藏视图
            windowParentLayout.setVisibility(View.INVISIBLE);
            // Clearing first keeps the wrapper holding only the current content view.
            windowParentLayout.removeAllViews();
            windowParentLayout.addView(builder.contentView);
            getWindowManager().addView(windowParentLayout, getLayoutParams());

            // Must run after addView, because the gravity math reads the wrapper's own width and
            // height, which exist only once it is attached and measured.
            setRelativePositionByGravity(maxWidth, maxHeight);

            setFloatWindowListener(decorView);

            isCreated = true;

            // The wrapper is still INVISIBLE at this point; it becomes visible only through
            // setVisible(true).
            LogHelper.d("悬浮窗创建完成111!");
            setCallback(true, "创建悬浮窗完成");
        } catch (Exception e) {
            isCreated = false;
            LogHelper.d("创建悬浮窗异常：" + e.getMessage());
            setCallback(false, e.getMessage());
        }
    }

    /**
     * Walks the ContextWrapper chain inward until it finds an Activity; returns null if the chain
     * ends at a non-wrapper context first.
     */
    private Activity getActivity() {
        if (getBaseContext() == null) {
            LogHelper.d("activity is null!");
            return null;
        }
        Context context = getBaseContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        LogHelper.d("activity is null!");
        return null;
    }

    public WindowManager getWindowManager() {
        return windowManager;
    }

    public LayoutParams getLayoutParams() {
        return windowLayoutParams;
    }

    /**
     * Returns null when there is no activity or window; createWindowContent then assigns a null
     * token to the params.
     */
    private IBinder getWindowToken() {
        if (getActivity() == null || getActivity().getWindow() == null) {
            return null;
        }
        return getActivity().getWindow().getDecorView().getWindowToken();
    }

    /**
     * Lazily recreates the handler if the reference is empty, so callers never receive null.
     */
    public ActionHandler getHandler() {
        if (actionHandler.get() == null) actionHandler.set(new ActionHandler());
        return actionHandler.get();
    }

    /**
     * Converts builder.gravity into absolute x/y inside the content area; Gravity.CENTER equals
     * CENTER_HORIZONTAL | CENTER_VERTICAL, so the default gravity takes the centre case.
     */
    private void setRelativePositionByGravity(final int maxWidth, final int maxHeight) {
        // Posted so the wrapper's width and height are measured before the switch uses them.
        windowParentLayout.post(new Runnable() {
            @Override
            public void run() {
                int width = windowParentLayout.getWidth();
                int height = windowParentLayout.getHeight();
                // Each case matches only an exact gravity value; any other value, plain START for
                // instance, leaves x and y unchanged. Example: maxWidth 1080 and width 200 give a
                // centred x of (1080 - 200) >> 1 = 440.
                switch (builder.gravity) {
                    case Gravity.START | Gravity.TOP:
                        // do nothing
                        break;

                    case Gravity.CENTER_HORIZONTAL:
                    case Gravity.TOP | Gravity.CENTER_HORIZONTAL:
                        getLayoutParams().x = (maxWidth - width) >> 1;
                        break;

                    case Gravity.CENTER_VERTICAL:
                    case Gravity.START | Gravity.CENTER_VERTICAL:
                        getLayoutParams().y = (maxHeight - height) >> 1;
                        break;


                    case Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL:
                        getLayoutParams().x = (maxWidth - width) >> 1;
                        getLayoutParams().y = (maxHeight - height) >> 1;
                        break;

                    case Gravity.BOTTOM:
                    case Gravity.START | Gravity.BOTTOM:
                        getLayoutParams().y = maxHeight - height;
                        break;

                    case Gravity.END:
                    case Gravity.END | Gravity.TOP:
                        getLayoutParams().x = maxWidth - width;
                        break;

                    case Gravity.END | Gravity.CENTER_VERTICAL:
                        getLayoutParams().x = maxWidth - width;
                        // Subtraction binds tighter than shift in Java, so this equals (maxHeight
                        // - height) >> 1, the same as the centre cases.
                        getLayoutParams().y = maxHeight - height >> 1;
                        break;

                    case Gravity.END | Gravity.BOTTOM:
                        getLayoutParams().x = maxWidth - width;
                        getLayoutParams().y = maxHeight - height;
                        break;

                    case Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL:
                        getLayoutParams().x = (maxWidth - width) >> 1;
                        getLayoutParams().y = (maxHeight - height);
                        break;
                }
                // Adds the builder offsets to the gravity position, plus the status bar height on
                // y, and pushes the params.
                getLayoutParams().x += builder.offsets.first;
                getLayoutParams().y += (statusBarHeight + builder.offsets.second);
                getWindowManager().updateViewLayout(windowParentLayout, getLayoutParams());
            }
        });
    }

    /**
     * 设置浮窗监听
     */
    private void setFloatWindowListener(final View decorView) {
        // With dragging disabled the touch callback returns before touch listeners are notified,
        // so they only hear events while drag is enabled.
        windowParentLayout.setOnTouchCallbacks(new FloatWindowParentLayout.OnTouchEventCallback() {
            @Override
            public void onTouch(View v, MotionEvent event) {
                if (!builder.dragEnable) return;
                setTouchEventChangedCallback(v, event);
                handlerTouchEvent(v, event);
            }
        });
        // Records the wrapper's measured size after each layout so setContentRelativePosition has
        // a baseline to compare against.
        windowParentLayout.setOnLayoutChangedCallback(new Runnable() {
            @Override
            public void run() {
                parentWidth = windowParentLayout.getMeasuredWidth();
                parentHeight = windowParentLayout.getMeasuredHeight();
            }
        });
        // After rotation, limits are the content area minus the view size, so the view cannot sit
        // past the right or bottom edge; x and y are clamped from above only.
        windowParentLayout.setOnConfigurationChangedCallback(new FloatWindowParentLayout.OnConfigurationChangedCallback() {
            @Override
            public void onChanged(View rootView, Configuration newConfig) {
                final int maxWidth = decorView.getWidth() - rootView.getWidth();
                final int maxHeight = decorView.getHeight() - rootView.getHeight();

                getLayoutParams().x = Math.min(getLayoutParams().x, maxWidth);
                getLayoutParams().y = Math.min(getLayoutParams().y, maxHeight);
                getWindowManager().updateViewLayout(rootView, getLayoutParams());

                if (builder.isAutoToEdge) startAutoToEdgeAnimator(maxWidth, maxHeight);
            }
        });
        // Every global layout, including content views resizing themselves, triggers a reposition
        // check that keeps the gravity anchor in place.
        windowParentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                setContentRelativePosition();
            }
        });
        // Replaces any earlier handler callback; only ACTION_AUTO_TO_EDGE messages lead to the
        // half-hide step.
        getHandler().setOnEventCallback(new ActionHandler.OnCallback() {
            @Override
            public void onEvent(Message msg) {
                if (msg.what == ACTION_AUTO_TO_EDGE) {
                    setDelayHalfHide();
                }
            }
        });
    }

    /**
     * 拖动手势处理
     */
    private void handlerTouchEvent(View v, MotionEvent event) {
        // 触摸时恢复不透明
        windowParentLayout.setAlpha(1);

        // Drag limits come from the full display metrics, not the content view, so they include
        // areas such as the navigation bar; less the view's size, as they bound its top-left corner.
        final int maxWidth = getResources().getDisplayMetrics().widthPixels - windowParentLayout.getWidth();
        final int maxHeight = getResources().getDisplayMetrics().heightPixels - windowParentLayout.getHeight();
        // Masking drops the pointer index bits, so multi-touch variants map onto the same actions.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                isDrag = false;
                lastTouchX = event.getRawX();
                lastTouchY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap without movement past the threshold ends here, so a tap never triggers the
                // edge snap.
                if (!isDrag) return;

                if (builder.isAutoToEdge) startAutoToEdgeAnimator(maxWidth, maxHeight);
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = event.getRawX() - lastTouchX;
                float deltaY = event.getRawY() - lastTouchY;
                // Movement under 9 px from the last point is ignored until a drag starts. Example:
                // a delta of (5, 5) gives 50 < 81 and is ignored; (6, 7) gives 85 and starts the
                // drag.
                if (!isDrag && deltaX * deltaX + deltaY * deltaY < 9 * 9) return;

                isDrag = true;

                getLayoutParams().x = calculationXAxisTouchOffset(getLayoutParams().x + deltaX, maxWidth);
                getLayoutParams().y = calculationYAxisTouchOffset(getLayoutParams().y + deltaY, maxHeight);
                // Resets flags each move, dropping any FLAG_LAYOUT_NO_LIMITS left from a
                // half-hide, so the dragged view stays within screen bounds.
                getLayoutParams().flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
                getWindowManager().updateViewLayout(v, getLayoutParams());

                // Updated only after a real move, so before the threshold is passed the delta
                // keeps growing from the ACTION_DOWN point.
                lastTouchX = event.getRawX();
                lastTouchY = event.getRawY();
                break;
        }

    }

    /**
     * 动态计算X轴偏移量
     *
     * @param offsetX  偏移X
     * @param maxWidth 最大宽度
     */
    private int calculationXAxisTouchOffset(float offsetX, int maxWidth) {
        // Clamps to [0, maxWidth] and truncates toward zero. Example: -12.3 gives 0, 1200 with
        // maxWidth 1080 gives 1080, and 300.8 gives 300.
        return offsetX > maxWidth ? maxWidth : (int) (offsetX < 0 ? 0.f : offsetX);
    }

    /**
     * 动态计算Y轴偏移量（包含顶部刘海屏）
     *
     * @param offsetY   偏移Y
     * @param maxHeight 最大高度
     */
    private int calculationYAxisTouchOffset(float offsetY, int maxHeight) {
        // 竖屏模式下顶部不允许移动遮挡状态栏和刘海
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait the lower bound is statusBarHeight; in landscape (next return) there is
            // no lower bound, so y may go negative. Example: statusBarHeight 60 and offsetY 20
            // give 60.
            return offsetY <= statusBarHeight ? statusBarHeight : (offsetY > maxHeight ? maxHeight : (int) offsetY);
        }
        return offsetY > maxHeight ? maxHeight : (int) offsetY;
    }

    /**
     * 开启贴边动画
     */
    private void startAutoToEdgeAnimator(int maxWidth, int maxHeight) {
        // Distances from the current top-left corner to the right and bottom limits. Example:
        // maxWidth 1000 and x 700 give rightFromMargin 300.
        final int rightFromMargin = maxWidth - getLayoutParams().x;
        final int bottomFromMargin = maxHeight - getLayoutParams().y;
        final int xMin = Math.min(getLayoutParams().x, rightFromMargin);
        final int yMin = Math.min(getLayoutParams().y, bottomFromMargin);
        int offsetEnd = 0;
        switch (builder.pattern) {
            case RESULT_SIDE:
                // In side mode, horizontal snapping wins only when the nearer horizontal gap is
                // strictly smaller. Example: x 700 and y 400 in a 1000x2000 area give xMin 300 <
                // yMin 400, so the view snaps right to 700 + 300 = 1000.
                if (xMin < yMin) {
                    isXAxis = true;
                    // x + rightFromMargin simplifies to maxWidth, so the right-hand target is the
                    // limit passed in.
                    offsetEnd = getLayoutParams().x < rightFromMargin ? 0 : getLayoutParams().x + rightFromMargin;
                } else {
                    isXAxis = false;
                    offsetEnd = getLayoutParams().y < bottomFromMargin ? 0 : maxHeight;
                }
                break;
            case RESULT_VERTICAL:
                isXAxis = false;
                offsetEnd = getLayoutParams().y < bottomFromMargin ? 0 : maxHeight;
                break;
            case RESULT_HORIZONTAL:
                isXAxis = true;
                offsetEnd = getLayoutParams().x < rightFromMargin ? 0 : getLayoutParams().x + rightFromMargin;
                break;
        }
        int offsetStart = isXAxis ? getLayoutParams().x : getLayoutParams().y;

        // A new animator is built on every call; an animator from an earlier snap is not
        // referenced here.
        final ValueAnimator animator = ValueAnimator.ofInt(offsetStart, offsetEnd);
        animator.setInterpolator(new DecelerateInterpolator());
        if (animator.isRunning()) animator.cancel();
        animator.start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    // The window may be removed mid-animation; frames after detachment are skipped
                    // instead of calling updateViewLayout on a detached view.
                    if (!windowParentLayout.isAttachedToWindow()) {
                        LogHelper.d("FloatWindow Offset error, View未添加到Window!");
                        return;
                    }
                    int value = (int) animation.getAnimatedValue();
                    if (isXAxis) {
                        getLayoutParams().x = value;
                    } else {
                        getLayoutParams().y = value;
                    }
                    getWindowManager().updateViewLayout(windowParentLayout, getLayoutParams());
                } catch (Exception e) {
                    LogHelper.d("FloatWindow Offset error:" + e.getMessage());
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (!windowParentLayout.isAttachedToWindow()) return;
                // Clears FLAG_LAYOUT_NO_LIMITS and FLAG_LAYOUT_INSET_DECOR left from an earlier
                // half-hide before the snap starts.
                getLayoutParams().flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
                getWindowManager().updateViewLayout(windowParentLayout, getLayoutParams());
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // 非侧边模式下延时执行挨边隐藏
                if (builder.pattern != RESULT_SIDE) {
                    // Removing the pending message first means repeated snaps leave only one
                    // half-hide, running 3000 ms after the latest snap.
                    if (getHandler().hasMessages(ACTION_AUTO_TO_EDGE)) {
                        getHandler().removeMessages(ACTION_AUTO_TO_EDGE);
                    }
                    getHandler().sendEmptyMessageDelayed(ACTION_AUTO_TO_EDGE, 3000);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // 非侧边模式下延时执行挨边隐藏
                if (builder.pattern != RESULT_SIDE) {
                    if (getHandler().hasMessages(ACTION_AUTO_TO_EDGE)) {
                        getHandler().removeMessages(ACTION_AUTO_TO_EDGE);
                    }
                    getHandler().sendEmptyMessageDelayed(ACTION_AUTO_TO_EDGE, 3000);
                }
            }
        });
    }

    /**
     * 因局部刷新View宽高变化，需重新计算位置
     */
    private void setContentRelativePosition() {
        // Does nothing before creation finishes or after removal.
        if (!isCreated || !windowParentLayout.isAttachedToWindow()) return;

        // 尚未记录宽高的时候不用重新计算位置
        // 宽高没有发生变化的时候不用重新计算位置
        boolean checkMeasureSize = parentWidth == -1 || parentHeight == -1;
        boolean checkMeasureSizeEquals = parentWidth == windowParentLayout.getMeasuredWidth()
                && parentHeight == windowParentLayout.getMeasuredHeight();
        if (checkMeasureSize || checkMeasureSizeEquals) {
            return;
        }

        // 刷新重新调整相对位置
        if (builder.gravity == Gravity.END) {
            // For END gravity the right edge stays put. Example: width growing from 100 to 140
            // moves x left by 40.
            int differenceSize = windowParentLayout.getMeasuredWidth() - parentWidth;
            getLayoutParams().x = getLayoutParams().x - differenceSize;
        } else if (builder.gravity == Gravity.CENTER_HORIZONTAL || builder.gravity == Gravity.CENTER) {
            // For centred gravity the centre stays put. Example: width 100 growing to 140 gives 50
            // - 70 = -20, moving x left by 20.
            int differenceSize = parentWidth / 2 - windowParentLayout.getMeasuredWidth() / 2;
            getLayoutParams().x = getLayoutParams().x + differenceSize;
        }

        // Vertical adjustment mirrors the horizontal one, keeping the bottom edge for BOTTOM and
        // the centre for CENTER or CENTER_VERTICAL.
        if (builder.gravity == Gravity.BOTTOM) {
            int differenceSize = windowParentLayout.getMeasuredHeight() - parentHeight;
            getLayoutParams().y = getLayoutParams().y - differenceSize;
        } else if (builder.gravity == Gravity.CENTER_VERTICAL || builder.gravity == Gravity.CENTER) {
            int differenceSize = parentHeight / 2 - windowParentLayout.getMeasuredHeight() / 2;
            getLayoutParams().y = getLayoutParams().y + differenceSize;
        }

        // 每次刷新赋值保证位置正确性
        parentWidth = windowParentLayout.getMeasuredWidth();
        parentHeight = windowParentLayout.getMeasuredHeight();
        // 刷新悬浮窗位置
        getWindowManager().updateViewLayout(windowParentLayout, getLayoutParams());
    }


    /**
     * 挨边隐藏事件
     */
    private void setDelayHalfHide() {
        final int screenWidth = getResources().getDisplayMetrics().widthPixels;
        final int screenHeight = getResources().getDisplayMetrics().heightPixels;
        windowParentLayout.post(new Runnable() {
            @Override
            public void run() {
                int viewWidth = windowParentLayout.getWidth();
                int viewHeight = windowParentLayout.getHeight();

                // Uses the view's centre, not its corner, to decide which half of the screen it is
                // in.
                int viewX = getLayoutParams().x + viewWidth / 2;
                int viewY = getLayoutParams().y + viewHeight / 2;

                if (builder.pattern == RESULT_HORIZONTAL) {
                    final boolean isLeft = viewX <= screenWidth / 2;
                    // Example: screenWidth 1080, viewWidth 120 on the right gives a start of 960
                    // and a half-hidden end of 1080 - 60 = 1020; on the left it is 0 to -60.
                    final int viewTargetX = isLeft ? 0 : (screenWidth - viewWidth);
                    final int viewTargetHalfX = isLeft ? -(viewWidth / 2) : screenWidth - (viewWidth / 2);
                    final boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                    // 横屏时若已超出屏幕宽度，只做透明度动画
                    if (isLandscape) {
                        // In landscape, a view whose x already reaches the screen width is not
                        // moved again and only fades.
                        if (getLayoutParams().x < screenWidth) {
                            setAutoToEdgeAnimator(true, viewTargetX, viewTargetHalfX);
                        } else {
                            startAlphaAnimator();
                        }
                    } else {
                        setAutoToEdgeAnimator(true, viewTargetX, viewTargetHalfX);
                    }
                } else if (builder.pattern == RESULT_VERTICAL) {
                    final boolean isTop = viewY <= screenHeight / 2;
                    final int viewTargetY = isTop ? 0 : (screenHeight - viewHeight);
                    final int viewTargetHalfY = isTop ? -(viewHeight / 2) : screenHeight - (viewHeight / 2);
                    setAutoToEdgeAnimator(false, viewTargetY, viewTargetHalfY);
                }
            }
        });
    }

    /**
     * 浮框贴边动画
     *
     * @param isX   true X轴，false Y轴
     * @param start 起始位置
     * @param end   终止位置
     */
    private void setAutoToEdgeAnimator(final boolean isX, int start, int end) {
        final ValueAnimator animator = ValueAnimator.ofInt(start, end);
        if (animator.isRunning()) animator.cancel();
        animator.start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    if (!windowParentLayout.isAttachedToWindow()) {
                        LogHelper.d("FloatWindow贴边异常,视图未添加到Window!");
                        return;
                    }
                    int value = (int) animation.getAnimatedValue();
                    if (isX) {
                        getLayoutParams().x = value;
                    } else {
                        getLayoutParams().y = value;
                    }
                    getLayoutParams().flags = LayoutParams.FLAG_LAYOUT_NO_LIMITS | LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
                    getWindowManager().updateViewLayout(windowParentLayout, getLayoutParams());
                } catch (Exception e) {
                    LogHelper.d("FloatWindow贴边异常" + e.getMessage());
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                if (!windowParentLayout.isAttachedToWindow()) return;
                // On end or cancel the view stays half hidden with unrestricted layout, then fades
                // from builder.alpha.first to second.
                getLayoutParams().flags = LayoutParams.FLAG_LAYOUT_INSET_DECOR | LayoutParams.FLAG_LAYOUT_NO_LIMITS | LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
                getWindowManager().updateViewLayout(windowParentLayout, getLayoutParams());
                // 开始透明度处理
                startAlphaAnimator();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!windowParentLayout.isAttachedToWindow()) return;
                getLayoutParams().flags = LayoutParams.FLAG_LAYOUT_INSET_DECOR | LayoutParams.FLAG_LAYOUT_NO_LIMITS | LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
                getWindowManager().updateViewLayout(windowParentLayout, getLayoutParams());
                // 开始透明度处理
                startAlphaAnimator();
            }
        });
    }

    /**
     * 透明度动画
     */
    private void startAlphaAnimator() {
        // Animates the wrapper alpha between the builder pair; the default (1, 1) leaves opacity
        // unchanged. handlerTouchEvent restores alpha to 1 on any touch.
        final ValueAnimator animator = ValueAnimator.ofFloat(builder.alpha.first, builder.alpha.second);
        if (animator.isRunning()) animator.cancel();
        animator.start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    if (!windowParentLayout.isAttachedToWindow()) {
                        LogHelper.d("FloatWindow贴边异常,视图未添加到Window!");
                        return;
                    }
                    windowParentLayout.setAlpha((float) animation.getAnimatedValue());
                } catch (Exception e) {
                    LogHelper.d("FloatWindow设置透明度异常" + e.getMessage());
                }
            }
        });
    }

    /**
     * 是否显示
     */
    @Override
    public boolean isShowing() {
        return isShowing;
    }

    /**
     * 是否显示
     *
     * @param isVisible true 显示  false 隐藏
     */
    @Override
    public void setVisible(boolean isVisible) {
        if (!isCreated) {
            setCallback(false, "请先创建悬浮窗!");
            return;
        }
        // The layout field is final and set in the constructor, so in practice only the attachment
        // check can stop this call.
        if (windowParentLayout == null || !windowParentLayout.isAttachedToWindow()) return;
        isShowing = isVisible;
        // GONE rather than INVISIBLE, so a hidden wrapper takes no layout space inside its window.
        windowParentLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        windowParentLayout.setAlpha(isVisible ? 1f : windowParentLayout.getAlpha());
        // 显示时执行贴边动画
        if (isVisible && builder.isAutoToEdge && getActivity() != null) {
            final View decorView = getActivity().findViewById(android.R.id.content);
            if (decorView == null) return;
            decorView.post(new Runnable() {
                @Override
                public void run() {
                    final int maxWidth = decorView.getWidth() - windowParentLayout.getWidth();
                    final int maxHeight = decorView.getHeight() - windowParentLayout.getHeight();
                    startAutoToEdgeAnimator(maxWidth, maxHeight);
                }
            });
        }
    }

    @Override
    public void remove() {
        remove(null);
    }

    /**
     * 移除悬浮窗
     */
    @Override
    public void remove(Runnable runnable) {
        // Flags are cleared before the WindowManager call, so a second remove() reports "create
        // first" instead of removing twice.
        if (!isCreated) {
            setCallback(false, "请先创建悬浮窗!");
            return;
        }
        isCreated = false;
        isShowing = false;
        try {
            if (windowParentLayout.isAttachedToWindow()) {
                getWindowManager().removeView(windowParentLayout);
            }
            LogHelper.d("FloatWindow remove success");
            // The runnable runs whether removeView succeeds or throws, so callers can rely on it
            // for cleanup.
            if (runnable != null) runnable.run();
        } catch (Exception e) {
            LogHelper.d("FloatWindow remove exception:" + e.getMessage());
            if (runnable != null) runnable.run();
        }
    }

    /**
     * 是否拖动
     */
    public boolean isDrag() {
        return isDrag;
    }

    @Override
    public void setOnCallback(OnFloatWindowCallback callback) {
        // Clearing first makes this a replace: at most one creation listener is kept.
        onFloatWindowCallbacks.clear();
        onFloatWindowCallbacks.add(callback);
    }

    private void setCallback(boolean isCreated, String message) {
        for (OnFloatWindowCallback callback : onFloatWindowCallbacks) {
            callback.createdResult(windowParentLayout, isCreated, message);
        }
    }

    @Override
    public void setOnTouchEventCallback(OnFloatWindowTouchEventCallback callback) {
        // Replace semantics, like setOnCallback: only the latest touch listener is notified.
        onFloatWindowTouchEventCallbacks.clear();
        onFloatWindowTouchEventCallbacks.add(callback);
    }

    private void setTouchEventChangedCallback(View v, MotionEvent event) {
        for (OnFloatWindowTouchEventCallback callback : onFloatWindowTouchEventCallbacks) {
            callback.onTouchEventChanged(v, event);
        }
    }

    /**
     * 贴边事件回调处理
     */
    private static class ActionHandler extends Handler {
        private OnCallback onEventCallback;

        public ActionHandler() {
            super(Looper.getMainLooper());
        }

        public interface OnCallback {
            void onEvent(Message msg);
        }

        public void setOnEventCallback(OnCallback onEventCallback) {
            this.onEventCallback = onEventCallback;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Forwards every message to the single registered callback, which filters by msg.what.
            if (onEventCallback != null) onEventCallback.onEvent(msg);
        }
    }

    /**
     * Side patterns: SIDE snaps to the nearer edge on either axis with no half-hide, VERTICAL uses
     * top/bottom, HORIZONTAL uses left/right.
     */
    public static final int RESULT_SIDE = 1;
    public static final int RESULT_VERTICAL = 2;
    public static final int RESULT_HORIZONTAL = 3;

    /**
     * 悬浮窗初始化配置
     */
    public static class Builder extends ContextWrapper {
        /**
         * Required before create: createWindowContent adds this view, and a null view makes
         * addView throw into the failure path.
         */
        private View contentView = null;
        private boolean dragEnable = true;
        private boolean isAutoToEdge = true;
        private int pattern = RESULT_SIDE;
        private int gravity = Gravity.CENTER;
        private Pair<Integer, Integer> offsets = Pair.create(0, 0); // 位移
        private Pair<Float, Float> alpha = Pair.create(1f, 1f);

        public Builder(Context base) {
            super(base);
        }

        /**
         * 设置悬浮窗内容
         */
        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        /**
         * 是否开启拖动
         */
        public Builder setDrag(boolean dragEnable) {
            this.dragEnable = dragEnable;
            return this;
        }


        /**
         * 是否开启滚动到边缘
         */
        public Builder setAutoToEdge(boolean autoToEdge) {
            isAutoToEdge = autoToEdge;
            return this;
        }

        /**
         * 设置滚动到边缘的时候显示的样式
         */
        public Builder setSidePattern(int pattern) {
            this.pattern = pattern;
            return this;
        }

        /**
         * 设置位置
         */
        public Builder setGravity(int gravity) {
            return setGravity(gravity, 0, 0);
        }

        /**
         * 设置位置和偏移量
         */
        public Builder setGravity(int gravity, int offsetX, int offsetY) {
            this.gravity = gravity;
            this.offsets = Pair.create(offsetX, offsetY);
            return this;
        }

        /**
         * 初始化透明度数值
         *
         * @param alphaBefore 起始透明度
         * @param alphaAfter  结束透明度
         */
        public Builder setAlpha(float alphaBefore, float alphaAfter) {
            this.alpha = Pair.create(alphaBefore, alphaAfter);
            return this;
        }

        /**
         * Returns an uncreated window; create() must be called before it can be shown.
         */
        public IFloatWindowProvider build() {
            return new FloatWindow(this);
        }
    }
}
