/*
 * Lays the content over the whole view and places header and footer just outside its top and
 * bottom edges. A pull scrolls the whole view to reveal them. dispatchTouchEvent decides when a
 * pull starts, drag follows the finger and reports progress to the handler, and release either
 * settles at the handler's height and calls the listener, or springs back. The state field keeps a
 * second pull from starting while a refresh or load is running, until onFinishFreshAndLoad resets
 * it.
 */
package com.ixtalor.paysdk.view.spring;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * 下拉刷新、上拉加载容器。布局里放一个内容子 View（通常是 ListView），setHeader/setFooter 在其上方/下方各加一个头部/底部。
 * 内容到顶时下拉超过头部高度松手 → 停在头部高度并调用 onRefresh；内容到底时上拉超过底部高度松手 → 调用 onLoadmore；
 * onFinishFreshAndLoad 收起。拖动时整个 View 随手指滚动（FOLLOW）；OVERLAP 也按 FOLLOW 处理（调用者都用 FOLLOW）。
 * 没设头部（底部）就不能下拉（上拉）。
 */
public class SpringView extends ViewGroup {

    public enum Type {OVERLAP, FOLLOW}

    public interface OnFreshListener {
        void onRefresh();

        void onLoadmore();
    }

    /**
     * 头部/底部的回调：getView 创建视图（可直接 inflate 进 viewGroup），拖动开始 onPreDrag，拖动中 onDropAnim（拉开的距离），
     * 越过/退回头部(底部)高度 onLimitDes(true/false)，开始刷新(加载) onStartAnim，结束 onFinishAnim。
     */
    public interface DragHander {
        View getView(LayoutInflater inflater, ViewGroup viewGroup);

        void onPreDrag(View rootView);

        void onDropAnim(View rootView, int dy);

        void onLimitDes(View rootView, boolean upORdown);

        void onStartAnim();

        void onFinishAnim();
    }

    /**
     * At most one of refresh or load runs at a time; a new drag can start only in IDLE.
     */
    private static final int IDLE = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;

    private Type type = Type.FOLLOW;
    private OnFreshListener listener;
    private BaseHeader header;
    private View headerView;
    private BaseFooter footer;
    private View footerView;
    private int state = IDLE;
    /** 拉开的距离：>0 下拉（露出头部），<0 上拉（露出底部） */
    private float pos;
    /**
     * True from the move that passes the slop until UP or CANCEL; while set, events do not reach
     * the children.
     */
    private boolean dragging;
    /**
     * Fixed when the drag starts; the whole drag then moves only the header or only the footer.
     */
    private boolean pullDown;
    /**
     * Whether the current pull has reached the handler's height; release uses it to decide between
     * refresh/load and spring back.
     */
    private boolean overLimit;
    private float downY;
    /**
     * Position of the previous move, so each drag step adds only the latest movement.
     */
    private float lastY;
    private ValueAnimator animator;
    private final int touchSlop;

    public SpringView(Context context) {
        this(context, null);
    }

    public SpringView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpringView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setListener(OnFreshListener listener) {
        this.listener = listener;
    }

    /**
     * Removes any earlier header view before adding the new one, so at most one header child
     * exists.
     */
    public void setHeader(BaseHeader header) {
        if (headerView != null) {
            removeView(headerView);
        }
        this.header = header;
        headerView = addHandlerView(header);
    }

    public void setFooter(BaseFooter footer) {
        if (footerView != null) {
            removeView(footerView);
        }
        this.footer = footer;
        footerView = addHandlerView(footer);
    }

    /**
     * 刷新/加载结束：恢复头部或底部并收起
     */
    public void onFinishFreshAndLoad() {
        // Only the handler of the running operation gets onFinishAnim; when idle this just returns
        // to rest.
        if (state == REFRESHING) {
            header.onFinishAnim();
        } else if (state == LOADING) {
            footer.onFinishAnim();
        }
        state = IDLE;
        // When a drag is in progress the finger owns the position, so the view is not animated
        // away under it.
        if (!dragging) {
            animateTo(0);
        }
    }

    /**
     * Covers three cases: getView attached its layout to this view and returned this, getView
     * returned a detached view that is added here, or it returned a view that already has a
     * parent, used as is. In each case the header or footer ends up after the content child.
     */
    private View addHandlerView(DragHander handler) {
        View view = handler.getView(LayoutInflater.from(getContext()), this);
        if (view == this) {
            // getView 已 inflate 进来（attachToRoot = true），就是最后一个子 View
            view = getChildAt(getChildCount() - 1);
        } else if (view.getParent() == null) {
            addView(view);
        }
        return view;
    }

    /**
     * 内容：头部、底部之外的第一个子 View
     */
    private View content() {
        // Header and footer are excluded by identity, so the first other child is the content
        // whatever its type.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child != footerView) {
                return child;
            }
        }
        return null;
    }

    /**
     * The content sets this view's size, then is measured again at exactly that size so it fills
     * it. Header and footer get the exact width and a height from their own layout params: a fixed
     * height such as 60px stays 60px, and WRAP_CONTENT is measured unbounded to its natural
     * height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = content();
        if (content != null) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
        }
        int width = resolveSize(content == null ? 0 : content.getMeasuredWidth(), widthMeasureSpec);
        int height = resolveSize(content == null ? 0 : content.getMeasuredHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        if (content != null && (content.getMeasuredWidth() != width || content.getMeasuredHeight() != height)) {
            content.measure(exactWidth, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if (headerView != null) {
            headerView.measure(exactWidth, getChildMeasureSpec(unspecified, 0, headerView.getLayoutParams().height));
        }
        if (footerView != null) {
            footerView.measure(exactWidth, getChildMeasureSpec(unspecified, 0, footerView.getLayoutParams().height));
        }
    }

    /**
     * The header occupies the band just above y = 0 and the footer the band just below the bottom
     * edge; both stay off screen until moveTo scrolls.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        View content = content();
        if (content != null) {
            content.layout(0, 0, width, height);
        }
        if (headerView != null) {
            headerView.layout(0, -headerView.getMeasuredHeight(), width, 0);
        }
        if (footerView != null) {
            footerView.layout(0, height, width, height + footerView.getMeasuredHeight());
        }
    }

    /**
     * Works in dispatchTouchEvent, which sees every event before the children and before
     * interception, so it can take over a gesture the content is already handling.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                // A drag starts only when idle, past the slop, with the content unable to scroll
                // further that way and a handler present for that direction.
                if (!dragging && state == IDLE && Math.abs(y - downY) > touchSlop && canPull(y > downY)) {
                    // 开始拖动：内容收到 CANCEL，之后的事件都由这里处理
                    dragging = true;
                    pullDown = y > downY;
                    overLimit = false;
                    if (animator != null) {
                        animator.cancel();
                    }
                    if (pullDown) {
                        header.onPreDrag(headerView);
                    } else {
                        footer.onPreDrag(footerView);
                    }
                    // A copy of the event turned into CANCEL goes to the children, so the content
                    // drops its pressed item or scroll before this view consumes the rest of the
                    // gesture.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging) {
                    drag(y - lastY);
                    lastY = y;
                    return true;
                }
                // Tracked even when not dragging, so the first drag step counts only the last move
                // and not the slop distance before it.
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ends the drag on UP or CANCEL and consumes the event; the children already got
                // their CANCEL when the drag began.
                if (dragging) {
                    dragging = false;
                    release();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * direction -1 asks whether the content can still scroll toward its top, so a downward pull is
     * allowed only at the top, and +1 checks the bottom for an upward pull. AbsListView is asked
     * through canScrollList.
     */
    private boolean canPull(boolean down) {
        View content = content();
        if (content == null) {
            return false;
        }
        int direction = down ? -1 : 1;
        boolean canScroll = content instanceof AbsListView ? ((AbsListView) content).canScrollList(direction)
                : content.canScrollVertically(direction);
        return !canScroll && (down ? header != null : footer != null);
    }

    /**
     * 手指移动 dy，拉开距离按一半跟随
     */
    private void drag(float dy) {
        // Half-speed follow: from pos 0, a 40px finger move down gives pos 20. The clamp keeps a
        // downward pull within 0..height and an upward one within -height..0, so moving back past
        // the start stops at 0 instead of pulling from the other side.
        float p = pos + dy / 2;
        p = pullDown ? Math.max(0, Math.min(p, getHeight())) : Math.min(0, Math.max(p, -getHeight()));
        moveTo(p);
        View view = pullDown ? headerView : footerView;
        DragHander handler = pullDown ? header : footer;
        handler.onDropAnim(view, (int) Math.abs(p));
        // Compared against the handler view's height; onLimitDes fires only when the result
        // changes, not on every move.
        boolean over = Math.abs(p) >= view.getHeight();
        if (over != overLimit) {
            overLimit = over;
            handler.onLimitDes(view, over);
        }
    }

    private void release() {
        if (overLimit && listener != null) {
            // 先改状态再回调：回调里同步调用 onFinishFreshAndLoad 也能收起
            if (pullDown) {
                state = REFRESHING;
                // Settles at the header's full height, so the header stays visible while
                // refreshing.
                animateTo(headerView.getHeight());
                header.onStartAnim();
                listener.onRefresh();
            } else {
                state = LOADING;
                animateTo(-footerView.getHeight());
                footer.onStartAnim();
                listener.onLoadmore();
            }
        } else {
            // A pull that reached the limit but has no listener tells the handler it is back under
            // the limit before springing back.
            if (overLimit) {
                (pullDown ? header : footer).onLimitDes(pullDown ? headerView : footerView, false);
            }
            animateTo(0);
        }
    }

    /**
     * Cancels any running animation first, so only one animation drives pos. A target equal to pos
     * returns without animating.
     */
    private void animateTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        if (pos == target) {
            return;
        }
        // Animates over 250 ms from wherever pos is now, so a drag cut short mid-animation
        // continues smoothly.
        animator = ValueAnimator.ofFloat(pos, target).setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /**
     * A positive pos scrolls up: pos 60 gives scrollY -60, which shows the 60px band above the top
     * where the header sits. The int cast drops the fraction.
     */
    private void moveTo(float p) {
        pos = p;
        scrollTo(0, (int) -p);
    }
}
