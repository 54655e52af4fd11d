/*
 * Formats Unix seconds as text with the caller's pattern and the default locale, multiplying by
 * 1000 for Date; each call builds its own SimpleDateFormat, so no formatter is shared across
 * threads.
 */
package com.ixtalor.sdk.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化
 */
public class DateHelper {

    private DateHelper() {
    }

    /**
     * @param seconds Unix时间（秒）
     */
    public static String formatDate(long seconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(seconds * 1000L));
    }
}
