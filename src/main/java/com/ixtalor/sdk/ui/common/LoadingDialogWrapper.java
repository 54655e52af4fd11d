/*
 * Wraps a progress dialog for one activity and forwards each show and dismiss to the main thread,
 * so callers on background threads may use it.
 */
package com.ixtalor.sdk.ui.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ixtalor.paysdk.utils.ProgressUtils;

/**
 * 加载中弹框，可在任意线程调用，重复调用show/dismiss无副作用
 */
public class LoadingDialogWrapper {

    /**
     * Bound to the main looper; posted tasks run in the order posted, so a show followed by a
     * dismiss from the same thread ends with the dialog closed.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private final ProgressUtils progress;

    private LoadingDialogWrapper(Activity activity) {
        this.progress = new ProgressUtils(activity);
    }

    public static LoadingDialogWrapper create(Activity activity) {
        return new LoadingDialogWrapper(activity);
    }

    public void show() {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                progress.showProgressDialog();
            }
        });
    }

    public void dismiss() {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                progress.closeProgressDialog();
            }
        });
    }
}
