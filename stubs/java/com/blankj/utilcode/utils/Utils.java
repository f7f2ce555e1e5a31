package com.blankj.utilcode.utils;

import android.content.Context;

/**
 * Stand-in for the Blankj utilcode library (not served by the Maven repository): holds the
 * application context for the helpers that take none. base.App calls init(this) in onCreate.
 */
public final class Utils {

    private static Context context;

    private Utils() {
    }

    public static void init(Context context) {
        Utils.context = context.getApplicationContext();
    }

    public static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("Utils.init(Context) was not called");
        }
        return context;
    }
}
