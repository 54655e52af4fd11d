/*
 * Wraps Android's CountDownTimer and turns its millisecond ticks into whole seconds, rounded up,
 * for a Callback that can be set or replaced at any time; start and cancel go straight to the
 * inner timer.
 */
package com.ixtalor.sdk.core.util;

import android.os.CountDownTimer;

/**
 * 倒计时，onTick回调剩余的秒数
 */
public class CustomCountDownTimer {

    public interface Callback {

        void onTick(long seconds);

        void onFinish();
    }

    private final CountDownTimer timer;

    private Callback callback;

    public CustomCountDownTimer(long millisInFuture, long interval) {
        timer = new CountDownTimer(millisInFuture, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Adding 999 before dividing rounds up, so 4001 ms reports 5 and 4000 ms reports
                // 4. The callback field is read on each tick, so a callback set after start still
                // gets the ticks that follow.
                if (callback != null) callback.onTick((millisUntilFinished + 999) / 1000);
            }

            @Override
            public void onFinish() {
                if (callback != null) callback.onFinish();
            }
        };
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void start() {
        timer.start();
    }

    public void cancel() {
        timer.cancel();
    }
}
