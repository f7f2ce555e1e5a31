package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for SwipeToLoadLayout (not served by the Maven repository): base of a refresh header.
 * SwipeToLoadLayout calls these as the pull goes on; subclasses override them.
 * <ul>
 * <li>onPrepare: a pull starts from the resting state;</li>
 * <li>onMove: the header offset changed (y in px; isComplete once the refresh has finished,
 * automatic when the layout moved it by itself);</li>
 * <li>onRelease: released far enough, refreshing starts; onRefresh: refreshing;</li>
 * <li>onComplete: setRefreshing(false) was called; onReset: the header is hidden again;</li>
 * <li>onDefault: the layout is back in its resting state.</li>
 * </ul>
 */
public class SwipeRefreshHeaderLayout extends FrameLayout {

    public SwipeRefreshHeaderLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshHeaderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeRefreshHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void onRefresh() {
    }

    public void onPrepare() {
    }

    public void onDefault() {
    }

    public void onMove(int y, boolean isComplete, boolean automatic) {
    }

    public void onRelease() {
    }

    public void onComplete() {
    }

    public void onReset() {
    }
}
