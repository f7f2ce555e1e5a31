package com.evdevan.makerspace.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window helpers for the immersive main screens.
 */
public class Util {

    /**
     * Lets the content run under a translucent status bar and navigation bar (API 19 and up).
     * The screens then pad their tops by getWindowStateHeight and their bottoms by the navigation
     * bar height themselves. Call it before setContentView.
     */
    public static void setWindowImmersiveState(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * Height of the status bar in pixels, 0 when the system does not define it.
     */
    public static int getWindowStateHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}
