package com.blankj.utilcode.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the Blankj utilcode library (not served by the Maven repository).
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    public static String date2String(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
