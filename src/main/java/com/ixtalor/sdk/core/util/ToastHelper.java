/*
 * Ignores null or empty text and hands the rest to TaskControllerImpl as a posted task that shows
 * the toast.
 */
package com.ixtalor.sdk.core.util;

import com.ixtalor.paysdk.utils.ToastUtil;
import com.ixtalor.sdk.core.provider.ApplicationWrapper;
import com.ixtalor.sdk.core.task.TaskControllerImpl;

/**
 * Toast提示，可在任意线程调用
 */
public class ToastHelper {

    private ToastHelper() {
    }

    public static void show(final CharSequence text) {
        if (TextHelper.isEmpty(text)) return;
        TaskControllerImpl.with().post(new Runnable() {
            @Override
            public void run() {
                // toString runs inside the task, so a mutable CharSequence is read when the toast
                // shows, not when show was called.
                ToastUtil.show(ApplicationWrapper.context(), text.toString());
            }
        });
    }
}
