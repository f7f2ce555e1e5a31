package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK start-up. The stand-in map needs no native engine or key; this
 * only records the application context.
 */
public class SDKInitializer {
    private static Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return appContext != null;
    }
}
