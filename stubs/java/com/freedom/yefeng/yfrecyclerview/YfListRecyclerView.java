package com.freedom.yefeng.yfrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Stand-in for the yfrecyclerview library (no published Maven coordinates): the RecyclerView
 * the YfListAdapter lists are shown in.
 */
public class YfListRecyclerView extends RecyclerView {

    public YfListRecyclerView(Context context) {
        super(context);
    }

    public YfListRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YfListRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
