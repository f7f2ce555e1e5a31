package com.evdevan.makerspace.util;

import android.util.Log;

/**
 * Log shortcut used by DeliveryDateUtil.
 */
public class LogUtil {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
