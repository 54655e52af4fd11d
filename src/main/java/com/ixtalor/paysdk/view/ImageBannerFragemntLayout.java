/*
 * Holds a row of full-size image pages stacked in this frame and shows one of them at a time.
 * addBitmaps appends pages and removeBanner drops them. Both of them, and every swipe, go through
 * showPage, which wraps the index and hides every other page. Touch handling is split in two:
 * onInterceptTouchEvent records where the finger went down and claims the gesture once it moves
 * sideways past the touch slop. onTouchEvent then turns the release distance into a step of one
 * page.
 */
package com.ixtalor.paysdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixtalor.paysdk.callback.ImageClickCallback;
import com.ixtalor.paysdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏推荐页顶部的图片轮播（xt_image_banner_fl）：每个地址一页 ImageView，同一时刻只显示一页，左右滑动翻页（首尾相接），
 * 点击第 i 页回调 ImageClickCallback.imageClick(i)，i 即该地址在 addBitmaps 列表中的位置。
 */
public class ImageBannerFragemntLayout extends FrameLayout {

    /**
     * Only the pages this class created, kept in the same order as the urls, so removeBanner can
     * leave the layout's other children in place.
     */
    private final List<ImageView> pages = new ArrayList<>();
    private ImageClickCallback imageClickCallback;
    /**
     * Index into pages of the visible page; showPage keeps it in range once there is at least one
     * page.
     */
    private int current;
    /**
     * Set on ACTION_DOWN in onInterceptTouchEvent, which sees every down event, and read again in
     * onTouchEvent on release.
     */
    private float downX;
    private final int touchSlop;

    public ImageBannerFragemntLayout(Context context) {
        this(context, null);
    }

    public ImageBannerFragemntLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageBannerFragemntLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setImageClick(ImageClickCallback imageClickCallback) {
        this.imageClickCallback = imageClickCallback;
    }

    /**
     * 清空所有页
     */
    public void removeBanner() {
        for (ImageView page : pages) {
            removeView(page);
        }
        pages.clear();
        current = 0;
    }

    /**
     * 按顺序追加页，每页加载一张图片
     */
    public void addBitmaps(List<String> urls) {
        for (String url : urls) {
            // Captured per page, so a click reports this page's position across every addBitmaps
            // call since the last removeBanner.
            final int index = pages.size();
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imageClickCallback != null) {
                        imageClickCallback.imageClick(index);
                    }
                }
            });
            Utils.fillImage(imageView, url);
            // 页放在布局里原有子 View 的下面
            addView(imageView, index, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            pages.add(imageView);
        }
        // Keeps the page already shown after an append; after removeBanner current is 0, so the
        // first new page shows.
        showPage(current);
    }

    private void showPage(int page) {
        if (pages.isEmpty()) {
            return;
        }
        // Wraps one step past either end, e.g. with 3 pages, page -1 gives (-1+3)%3 = 2 and page 3
        // gives 0.
        current = (page + pages.size()) % pages.size();
        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).setVisibility(i == current ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        }
        // 横向移动超过 touchSlop 就是滑动：拦截下来，页面收到 CANCEL，不会当成点击
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop;
    }

    /**
     * Returning true keeps this view receiving the rest of the gesture after interception. A
     * finger moved left (dx < 0) shows the next page and a finger moved right shows the previous
     * one.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - downX;
            if (Math.abs(dx) > touchSlop) {
                showPage(dx < 0 ? current + 1 : current - 1);
            }
        }
        return true;
    }
}
