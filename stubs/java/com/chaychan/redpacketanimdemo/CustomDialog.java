package com.chaychan.redpacketanimdemo;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * Stand-in for the red-packet dialog demo code (not published): a dialog of the given theme
 * whose content is the given view.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, View layout, int themeResId) {
        super(context, themeResId);
        setContentView(layout);
    }
}
