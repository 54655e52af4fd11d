package com.ixtalor.sdk.core.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ixtalor.sdk.core.provider.ApplicationWrapper;

/**
 * Toast提示，可在任意线程调用
 */
public class ToastHelper {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private ToastHelper() {
    }

    public static void show(final CharSequence text) {
        if (TextHelper.isEmpty(text)) return;
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ApplicationWrapper.context(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
