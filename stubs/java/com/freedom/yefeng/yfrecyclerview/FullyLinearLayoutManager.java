package com.freedom.yefeng.yfrecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Stand-in for the yfrecyclerview library (no published Maven coordinates): a
 * LinearLayoutManager for lists inside scrolling parents. With the support library's automatic
 * measuring (on by default for LinearLayoutManager), a wrap_content list in an unbounded parent
 * already measures all its rows, so this only names that use.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }

    public FullyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
