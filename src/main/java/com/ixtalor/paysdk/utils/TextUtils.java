/*
 * Treats null, zero-length and the literal text "null" as empty.
 */
package com.ixtalor.paysdk.utils;

public class TextUtils {

    public static boolean isEmpty(String message) {
        return message == null || message.length() == 0 || "null".equals(message);
    }


}
