/*
 * Thin wrappers around android.util.Log that print only while the static DEBUG switch is on.
 */
package com.ixtalor.paysdk.utils;

import android.util.Log;

/**
 * 日志，DEBUG 为 true 时才打印
 */
public class LogUtils {

    /**
     * Public and mutable, so any caller can turn logging on at run time; it starts off.
     */
    public static boolean DEBUG = false;

    public static void e(String tag, String msg) {
        if (DEBUG) {
            // String.valueOf turns a null msg into the text "null" before it reaches Log.
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (DEBUG) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    /**
     * logerE and logerI are aliases that just forward to e and i under the same DEBUG switch.
     */
    public static void logerE(String tag, String msg) {
        e(tag, msg);
    }

    public static void logerI(String tag, String msg) {
        i(tag, msg);
    }
}
