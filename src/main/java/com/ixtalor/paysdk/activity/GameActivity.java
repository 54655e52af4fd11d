/*
 * Hosts a tabbed area whose four pages are separate activities embedded through a
 * LocalActivityManager. The RadioGroup selection picks which child activity is started, and that
 * child's window decor view replaces the previous one in the main FrameLayout; the gift page is
 * shown first from onCreate. The show*InfoActivity methods start a detail activity for a given
 * bean and lay it over the tabs in a second, full-screen FrameLayout, and hideFrameLayoutFull
 * clears that overlay. Each child receives this activity as a Serializable extra, under
 * "customerContext" for tab pages and "gameContext" for detail pages.
 */
package com.ixtalor.paysdk.activity;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.AdvisoryBean;
import com.ixtalor.paysdk.bean.GiftBean;
import com.ixtalor.paysdk.bean.MovableBean;
import com.ixtalor.paysdk.bean.RecommendGameBean;
import com.ixtalor.paysdk.view.MCenterRadioButton;

import java.io.Serializable;

/**
 * 活动的界面
 */

public class GameActivity extends XTBaseActivity implements Serializable {
    private static String TAG = "GameActivity";
    private RadioGroup rgGame;
    private MCenterRadioButton rbGift, rbMovable, rbAdvisory, rbRecommend;          // 福利中心，活动公告，游戏攻略，游戏推荐
    private FrameLayout frameLayout;                // FrameLayout，用于显示Activity界面
    private FrameLayout frameLayoutFull;            // FrameLayout，用于显示Activity详情界面
    /**
     * Single mode keeps only one embedded activity active at a time; the manager must receive
     * dispatchCreate before any child is started.
     */
    final LocalActivityManager localActivityManager = new LocalActivityManager(this, true);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_game"));
        // Must come before the startActivity call below, so the manager is initialised from the
        // saved state before it hosts the first child.
        localActivityManager.dispatchCreate(savedInstanceState);
        initView();
        initListener();
        initData();
        //初次加载福利中心界面
        frameLayout.removeAllViews();
        Intent intent = new Intent(this, GiftActivity.class);
        intent.putExtra("customerContext", this);
        frameLayout.addView(localActivityManager.startActivity("GiftActivity", intent).getDecorView());
    }

    /**
     * 初始化控件
     */
    private void initView() {
        frameLayout = findViewById(getId("xt_fl_activity_game"));
        frameLayoutFull = findViewById(getId("xt_fl_activity_game_full"));
        rgGame = findViewById(getId("xt_rg_game"));
        rbGift = findViewById(getId("xt_rb_gift"));
        rbMovable = findViewById(getId("xt_rb_movable"));
        rbAdvisory = findViewById(getId("xt_rb_advisory"));
        rbRecommend = findViewById(getId("xt_rb_recommend"));
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        rgGame.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ids are resolved by name at run time through getId, so each branch compares the
                // checked id with a looked-up one; an id matching none of them changes nothing.
                if (checkedId == getId("xt_rb_gift")) {
                    // Each branch empties the container first, so only one child's view is
                    // attached to it at a time.
                    frameLayout.removeAllViews();
                    Intent intentGift = new Intent(GameActivity.this, GiftActivity.class);
                    // With CLEAR_TOP set, LocalActivityManager does not reuse a child under the
                    // same id just because its intent matches; for a standard launch mode it
                    // destroys that child and starts it again.
                    intentGift.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intentGift.putExtra("customerContext", GameActivity.this);
                    frameLayout.addView(localActivityManager.startActivity("GiftActivity", intentGift).getDecorView());
                } else if (checkedId == getId("xt_rb_movable")) {
                    frameLayout.removeAllViews();
                    Intent intentMovable = new Intent(GameActivity.this, MovableActivity.class);
                    intentMovable.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intentMovable.putExtra("customerContext", GameActivity.this);
                    frameLayout.addView(localActivityManager.startActivity("MovableActivity", intentMovable).getDecorView());
                } else if (checkedId == getId("xt_rb_advisory")) {
                    frameLayout.removeAllViews();
                    Intent intentAdvisory = new Intent(GameActivity.this, AdvisoryActivity.class);
                    intentAdvisory.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intentAdvisory.putExtra("customerContext", GameActivity.this);
                    frameLayout.addView(localActivityManager.startActivity("AdvisoryActivity", intentAdvisory).getDecorView());
                } else if (checkedId == getId("xt_rb_recommend")) {
                    frameLayout.removeAllViews();
                    Intent intentRecommend = new Intent(GameActivity.this, RecommendActivity.class);
                    intentRecommend.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intentRecommend.putExtra("customerContext", GameActivity.this);
                    frameLayout.addView(localActivityManager.startActivity("RecommendActivity", intentRecommend).getDecorView());
                }
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {

    }

    /**
     * 显示福利中心的详情界面
     */
    public void showGiftInfoActivity(GiftBean giftBean) {
        if (frameLayoutFull != null) {
            // Only one detail page lives in the overlay at a time; the previous one's view is
            // removed first.
            frameLayoutFull.removeAllViews();
            Intent intent = new Intent(GameActivity.this, GiftInfoActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("gameContext", GameActivity.this);
            intent.putExtra("giftBean",giftBean);
            frameLayoutFull.addView(localActivityManager.startActivity("GiftInfoActivity", intent).getDecorView());
            // Once visible and clickable, the overlay covers the tab content and absorbs taps that
            // would otherwise reach it.
            frameLayoutFull.setVisibility(View.VISIBLE);
            frameLayoutFull.setClickable(true);
        }
    }

    /**
     *显示活动公告的详情界面
     */
    public void showMovableInfoActivity(MovableBean movableBean) {
        // Same steps as the gift detail, but starts MovableInfoActivity with the bean under
        // "movableBean".
        if (frameLayoutFull != null) {
            frameLayoutFull.removeAllViews();
            Intent intent = new Intent(GameActivity.this, MovableInfoActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("gameContext",GameActivity.this);
            intent.putExtra("movableBean",movableBean);
            frameLayoutFull.addView(localActivityManager.startActivity("MovableInfoActivity",intent).getDecorView());
            frameLayoutFull.setVisibility(View.VISIBLE);
            frameLayoutFull.setClickable(true);
        }
    }

    /**
     * 显示游戏攻略的详情界面
     */
    public void showAdvisoryInfoActivity(AdvisoryBean advisoryBean) {
        // Same steps as the gift detail, but starts AdvisoryInfoActivity with the bean under
        // "advisoryBean".
        if (frameLayoutFull != null) {
            frameLayoutFull.removeAllViews();
            Intent intent = new Intent(GameActivity.this, AdvisoryInfoActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("gameContext",GameActivity.this);
            intent.putExtra("advisoryBean",advisoryBean);
            frameLayoutFull.addView(localActivityManager.startActivity("AdvisoryInfoActivity",intent).getDecorView());
            frameLayoutFull.setVisibility(View.VISIBLE);
            frameLayoutFull.setClickable(true);
        }
    }

    /**
     * 显示游戏推荐的详情界面
     */
    public void showRecommendInfoActivity(RecommendGameBean recommendGameBean) {
        // Same steps as the gift detail, but starts RecommendInfoActivity with the bean under
        // "recommendGameBean".
        if (frameLayoutFull != null) {
            frameLayoutFull.removeAllViews();
            Intent intent = new Intent(GameActivity.this, RecommendInfoActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("gameContext",GameActivity.this);
            intent.putExtra("recommendGameBean", recommendGameBean);
            frameLayoutFull.addView(localActivityManager.startActivity("RecommendInfoActivity",intent).getDecorView());
            frameLayoutFull.setVisibility(View.VISIBLE);
            frameLayoutFull.setClickable(true);
        }
    }

    /**
     * 隐藏详情界面
     */
    public void hideFrameLayoutFull() {
        // Removing the views detaches the detail page, and making the overlay non-clickable lets
        // touches reach the tabs again; the overlay is set INVISIBLE, so it still keeps its layout
        // space.
        if (frameLayoutFull != null) {
            frameLayoutFull.removeAllViews();
            frameLayoutFull.setVisibility(View.INVISIBLE);
            frameLayoutFull.setClickable(false);
        }
    }

    @Override
    protected LocalActivityManager getEmbeddedPages() {
        return localActivityManager;
    }
}
