/*
 * Formats a time given in seconds since the epoch, multiplied by 1000 into milliseconds, as
 * yyyy-MM-dd in the default time zone.
 */
package com.ixtalor.paysdk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static String timeSecondsToYMD(long timeSeconds) {
        final SimpleDateFormat defaultDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return defaultDateFormat.format(new Date(timeSeconds * 1000));
    }
}
