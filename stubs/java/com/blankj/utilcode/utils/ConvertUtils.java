package com.blankj.utilcode.utils;

import android.content.res.Resources;

/**
 * Stand-in for the Blankj utilcode library (not served by the Maven repository).
 */
public final class ConvertUtils {

    private ConvertUtils() {
    }

    /**
     * Scaled pixels to pixels with the system font scale, rounded to the nearest pixel (negative
     * values round away from zero the same way, so sp2px(-85) == -sp2px(85)).
     */
    public static int sp2px(float spValue) {
        float scaledDensity = Resources.getSystem().getDisplayMetrics().scaledDensity;
        float px = spValue * scaledDensity;
        return (int) (px >= 0 ? px + 0.5f : px - 0.5f);
    }
}
