/*
 * A CountDownTimer whose two static fields carry state across instances and pages: whether a
 * countdown has ever started, and when the last click started one. Subclasses override onTick and
 * onFinish to update the UI.
 */
package com.ixtalor.paysdk.utils;

import android.os.CountDownTimer;

/**
 * 验证码倒计时。FLAG_FIRST_IN / curMillis 记住上一次倒计时何时开始（跨页面共享），
 * 页面重新打开时据此接着倒数；onTick / onFinish 默认什么也不做，由调用者按需重写。
 */
public class VerificationCountDownTimer extends CountDownTimer {

    /** 还没有启动过倒计时 */
    public static boolean FLAG_FIRST_IN = true;
    /** 最近一次点击发送验证码时开始倒计时的时刻（毫秒） */
    public static long curMillis = 0;

    public VerificationCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    /**
     * 启动倒计时
     *
     * @param onClick 是否由点击发送验证码触发；是则记下开始时刻
     */
    public void timerStart(boolean onClick) {
        // A false argument keeps the earlier start time, so curMillis still marks the original
        // click when a countdown is restarted.
        if (onClick) {
            curMillis = System.currentTimeMillis();
        }
        // Cleared before start, and never set back to true by this class.
        FLAG_FIRST_IN = false;
        start();
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
    }
}
