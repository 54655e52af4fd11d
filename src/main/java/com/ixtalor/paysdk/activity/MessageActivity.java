/*
 * The message centre ("Module2" of MenuActivity). Like GameActivity it hosts three tab pages as
 * separate activities embedded through its own LocalActivityManager: 公告 (NoticeActivity, shown
 * first), 活动 (ActiveActivity) and 反馈 (FeedBackActivity). Each tab receives this activity as the
 * Serializable extra "msgContext". The show*DetActivity methods lay a detail page over the tabs in a
 * second, full-size FrameLayout; the detail receives this activity as "messageContext" and the list
 * it was opened from as "messageContext2". Its back row calls hideFrameLayoutFull and initData here
 * and then reloads that list itself.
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
import com.ixtalor.paysdk.bean.FeedBackBean;
import com.ixtalor.paysdk.bean.PcenterActiveBean;
import com.ixtalor.paysdk.bean.PcenterNoticeBean;

import java.io.Serializable;

/**
 * 消息中心界面：公告、活动、反馈
 */

public class MessageActivity extends XTBaseActivity implements Serializable {
    private static String TAG = "MessageActivity";
    private RadioGroup rgMessage;                   // 公告，活动，反馈
    private FrameLayout frameLayout;                // FrameLayout，用于显示Activity界面
    private FrameLayout frameLayoutFull;            // FrameLayout，用于显示Activity详情界面
    /**
     * Tab pages and detail pages are started through this manager, so the "msgContext" /
     * "messageContext" extras are handed over as the same object and never parcelled.
     */
    final LocalActivityManager localActivityManager = new LocalActivityManager(this, true);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_message"));
        localActivityManager.dispatchCreate(savedInstanceState);
        initView();
        initListener();
        //初次加载公告界面
        frameLayout.removeAllViews();
        Intent intent = new Intent(this, NoticeActivity.class);
        intent.putExtra("msgContext", this);
        frameLayout.addView(localActivityManager.startActivity("NoticeActivity", intent).getDecorView());
    }

    /**
     * 初始化控件
     */
    private void initView() {
        frameLayout = findViewById(getId("xt_fl_activity_message"));
        frameLayoutFull = findViewById(getId("xt_fl_activity_message_full"));
        rgMessage = findViewById(getId("xt_rg_message"));
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        rgMessage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == getId("xt_rb_notice")) {
                    frameLayout.removeAllViews();
                    Intent intentNotice = new Intent(MessageActivity.this, NoticeActivity.class);
                    intentNotice.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intentNotice.putExtra("msgContext", MessageActivity.this);
                    frameLayout.addView(localActivityManager.startActivity("NoticeActivity", intentNotice).getDecorView());
                } else if (checkedId == getId("xt_rb_active")) {
                    frameLayout.removeAllViews();
                    Intent intentActive = new Intent(MessageActivity.this, ActiveActivity.class);
                    intentActive.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intentActive.putExtra("msgContext", MessageActivity.this);
                    frameLayout.addView(localActivityManager.startActivity("ActiveActivity", intentActive).getDecorView());
                } else if (checkedId == getId("xt_rb_feedback")) {
                    frameLayout.removeAllViews();
                    Intent intentFeedBack = new Intent(MessageActivity.this, FeedBackActivity.class);
                    intentFeedBack.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intentFeedBack.putExtra("msgContext", MessageActivity.this);
                    frameLayout.addView(localActivityManager.startActivity("FeedBackActivity", intentFeedBack).getDecorView());
                }
            }
        });
    }

    /**
     * 刷新数据。详情页返回时调用。
     * Nothing to do here: the detail page's back row reloads the list it was opened from
     * ("messageContext2".initData()) right after this call, which brings the new read flags, and
     * this screen keeps no state of its own.
     */
    public void initData() {

    }

    /**
     * 显示公告详情界面
     */
    public void showNoticeDetActivity(PcenterNoticeBean noticeBean, NoticeActivity noticeActivity) {
        if (frameLayoutFull != null) {
            frameLayoutFull.removeAllViews();
            Intent intent = new Intent(MessageActivity.this, NoticeDetActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("messageContext", MessageActivity.this);
            intent.putExtra("messageContext2", noticeActivity);
            intent.putExtra("noticeBean", noticeBean);
            frameLayoutFull.addView(localActivityManager.startActivity("NoticeDetActivity", intent).getDecorView());
            frameLayoutFull.setVisibility(View.VISIBLE);
            frameLayoutFull.setClickable(true);
        }
    }

    /**
     * 显示活动详情界面
     */
    public void showActiveDetActivity(PcenterActiveBean activeBean, ActiveActivity activeActivity) {
        if (frameLayoutFull != null) {
            frameLayoutFull.removeAllViews();
            Intent intent = new Intent(MessageActivity.this, ActiveDetActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("messageContext", MessageActivity.this);
            intent.putExtra("messageContext2", activeActivity);
            intent.putExtra("activeBean", activeBean);
            frameLayoutFull.addView(localActivityManager.startActivity("ActiveDetActivity", intent).getDecorView());
            frameLayoutFull.setVisibility(View.VISIBLE);
            frameLayoutFull.setClickable(true);
        }
    }

    /**
     * 显示反馈详情界面
     */
    public void showFeedBackDetActivity(FeedBackBean feedBackBean, FeedBackActivity feedBackActivity) {
        if (frameLayoutFull != null) {
            frameLayoutFull.removeAllViews();
            Intent intent = new Intent(MessageActivity.this, FeedBackDetActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("messageContext", MessageActivity.this);
            intent.putExtra("messageContext2", feedBackActivity);
            intent.putExtra("feedbackBean", feedBackBean);
            frameLayoutFull.addView(localActivityManager.startActivity("FeedBackDetActivity", intent).getDecorView());
            frameLayoutFull.setVisibility(View.VISIBLE);
            frameLayoutFull.setClickable(true);
        }
    }

    /**
     * 隐藏详情界面
     */
    public void hideFrameLayoutFull() {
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
