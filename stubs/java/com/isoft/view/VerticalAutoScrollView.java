package com.isoft.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewAnimator;

/**
 * Stand-in for the private UI library: shows the adapter's rows one at a time and, once
 * startAutoScroll is called, moves to the next row every few seconds, the old row sliding up out
 * of view and the new one in from below, starting over after the last.
 */
public class VerticalAutoScrollView extends ViewAnimator {

    private static final long INTERVAL = 3000;
    private static final long ANIM_DURATION = 500;

    private boolean autoScroll;

    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            showNext();
            postDelayed(this, INTERVAL);
        }
    };

    public VerticalAutoScrollView(Context context) {
        this(context, null);
    }

    public VerticalAutoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    private static Animation slide(float fromY, float toY) {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, fromY, Animation.RELATIVE_TO_PARENT, toY);
        animation.setDuration(ANIM_DURATION);
        return animation;
    }

    public void setAdapter(AutoScrollAdapter adapter) {
        removeCallbacks(scrollRunnable);
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = inflater.inflate(adapter.getLayoutId(), this, false);
            adapter.getView(row, adapter.getText(i), null, i);
            addView(row);
        }
        if (autoScroll) {
            startAutoScroll();
        }
    }

    public void startAutoScroll() {
        autoScroll = true;
        removeCallbacks(scrollRunnable);
        if (getChildCount() > 1) {
            postDelayed(scrollRunnable, INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScroll) {
            startAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(scrollRunnable);
        super.onDetachedFromWindow();
    }
}
