package com.evdevan.makerspace.util;

import android.content.Context;

/**
 * Unit conversion for screen sizes.
 */
public class ScreenUtil {

    /**
     * dp to pixels, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
