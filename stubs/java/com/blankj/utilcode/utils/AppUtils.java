package com.blankj.utilcode.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the Blankj utilcode library (not served by the Maven repository).
 */
public final class AppUtils {

    private AppUtils() {
    }

    /**
     * versionName of the app's own package, or null when the package manager does not know it.
     */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
