/*
 * Shows a short toast; a null context or empty text does nothing, so callers may pass null text to
 * mean no message.
 */
package com.ixtalor.paysdk.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void show(Context context, String text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
