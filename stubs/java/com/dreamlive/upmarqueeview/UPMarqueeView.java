package com.dreamlive.upmarqueeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewAnimator;

import java.util.List;

/**
 * Stand-in for the UPMarqueeView demo module (not published): shows the given views one after
 * another every few seconds, each sliding up out of view while the next slides in from below,
 * starting over after the last.
 */
public class UPMarqueeView extends ViewAnimator {

    private static final long INTERVAL = 3000;
    private static final long ANIM_DURATION = 500;

    private final Runnable flipRunnable = new Runnable() {
        @Override
        public void run() {
            showNext();
            postDelayed(this, INTERVAL);
        }
    };

    public UPMarqueeView(Context context) {
        this(context, null);
    }

    public UPMarqueeView(Context context, AttributeSet attrs) {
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

    /**
     * Replaces the shown views and starts flipping when there is more than one.
     */
    public void setViews(List<View> views) {
        removeCallbacks(flipRunnable);
        removeAllViews();
        for (View view : views) {
            addView(view);
        }
        if (views.size() > 1) {
            postDelayed(flipRunnable, INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(flipRunnable);
        if (getChildCount() > 1) {
            postDelayed(flipRunnable, INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(flipRunnable);
        super.onDetachedFromWindow();
    }
}
