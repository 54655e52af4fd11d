/*
 * Writes Android log entries only when XTSDKApi.isDebug() is true. Each entry is tagged with the
 * SDK prefix plus the calling class, method and line, found from the stack. Each level has a
 * message overload and a message-and-Throwable overload, and w and wtf also take a Throwable
 * alone. The message overloads drop null or empty messages. The i overloads write through Log.d,
 * so their entries appear at debug priority.
 */
package com.ixtalor.sdk.core.util;

import android.text.TextUtils;
import android.util.Log;

import com.ixtalor.sdk.BuildConfig;
import com.ixtalor.sdk.open.XTSDKApi;

import java.util.Locale;

public class LogHelper {

    private LogHelper() {
    }

    /**
     * Concatenation makes this non-empty, so generateTag always adds it as a prefix.
     */
    public final static String TAG = "XTSDK-v" + BuildConfig.SDK_VERSION;

    /**
     * get log tag
     *
     * @return log tag
     */
    public static String generateTag() {
        // Frame 0 is generateTag, frame 1 is the logging method such as d, and frame 2 is its
        // caller. If generateTag is called directly, the tag names the caller of that caller.
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        String tag = "%s.%s(Line:%d)";
        String callerClazzName = caller.getClassName();
        // Keeps only the text after the last dot, so com.a.Foo$Bar becomes Foo$Bar.
        callerClazzName = callerClazzName
                .substring(callerClazzName.lastIndexOf(".") + 1);
        tag = String.format(Locale.getDefault(), tag, callerClazzName,
                caller.getMethodName(), caller.getLineNumber());
        tag = TextUtils.isEmpty(TAG) ? tag : TAG + ":" + tag;
        return tag;
    }


    public static void v(String msg) {
        if (!XTSDKApi.isDebug() || TextUtils.isEmpty(msg)) return;
        // msg is already known to be non-empty here, so the ternary always passes it through
        // unchanged.
        Log.v(generateTag(), TextHelper.isNotEmpty(msg) ? msg : "");
    }

    public static void v(String msg, Throwable tr) {
        if (!XTSDKApi.isDebug() || TextUtils.isEmpty(msg)) return;
        Log.v(generateTag(), TextHelper.isNotEmpty(msg) ? msg : "", tr);
    }

    public static void d(String msg) {
        if (!XTSDKApi.isDebug() || TextUtils.isEmpty(msg)) return;
        Log.d(generateTag(), TextHelper.isNotEmpty(msg) ? msg : "");
    }

    public static void d(String msg, Throwable tr) {
        if (!XTSDKApi.isDebug() || TextUtils.isEmpty(msg)) return;
        Log.d(generateTag(), TextHelper.isNotEmpty(msg) ? msg : "", tr);
    }

    public static void i(String msg) {
        if (!XTSDKApi.isDebug() || TextUtils.isEmpty(msg)) return;
        Log.d(generateTag(), TextHelper.isNotEmpty(msg) ? msg : "");
    }

    public static void i(String msg, Throwable tr) {
        if (!XTSDKApi.isDebug() || TextUtils.isEmpty(msg)) return;
        Log.d(generateTag(), TextHelper.isNotEmpty(msg) ? msg : "", tr);
    }

    public static void w(String msg) {
        if (!XTSDKApi.isDebug() || TextUtils.isEmpty(msg)) return;
        Log.w(generateTag(), TextHelper.isNotEmpty(msg) ? msg : "");
    }

    public static void w(String msg, Throwable tr) {
        if (!XTSDKApi.isDebug() || TextUtils.isEmpty(msg)) return;
        Log.w(generateTag(), TextHelper.isNotEmpty(msg) ? msg : "", tr);
    }

    /**
     * The Throwable-only overloads skip the message check and log whenever debug is on.
     */
    public static void w(Throwable tr) {
        if (!XTSDKApi.isDebug()) return;
        Log.w(generateTag(), tr);
    }


    public static void e(String msg) {
        if (!XTSDKApi.isDebug() || TextUtils.isEmpty(msg)) return;
        Log.e(generateTag(), TextHelper.isNotEmpty(msg) ? msg : "");
    }

    public static void e(String msg, Throwable tr) {
        if (!XTSDKApi.isDebug() || TextUtils.isEmpty(msg)) return;
        Log.e(generateTag(), TextHelper.isNotEmpty(msg) ? msg : "", tr);
    }

    public static void wtf(String msg) {
        if (!XTSDKApi.isDebug() || TextUtils.isEmpty(msg)) return;
        Log.wtf(generateTag(), TextHelper.isNotEmpty(msg) ? msg : "");
    }

    public static void wtf(String msg, Throwable tr) {
        if (!XTSDKApi.isDebug() || TextUtils.isEmpty(msg)) return;
        Log.wtf(generateTag(), TextHelper.isNotEmpty(msg) ? msg : "", tr);
    }

    public static void wtf(Throwable tr) {
        if (!XTSDKApi.isDebug()) return;
        Log.wtf(generateTag(), tr);
    }
}
