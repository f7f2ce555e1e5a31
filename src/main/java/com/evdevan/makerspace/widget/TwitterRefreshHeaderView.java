/*
 * Drives a pull-to-refresh header for SwipeToLoadLayout through the callbacks the layout calls
 * while the user drags, releases, refreshes and finishes. onMove switches the arrow direction and
 * the hint text as the pull crosses the header height. onRefresh shows the progress bar,
 * onComplete shows the success icon, and onReset hides all three indicators. The shared date
 * string is taken at construction and again at each completion, so the "last update" line shows
 * when the previous refresh ended. Two optional listeners let callers react to preparation and to
 * the return to the default state.
 */
package com.evdevan.makerspace.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeRefreshHeaderLayout;
import com.blankj.utilcode.utils.TimeUtils;
import com.evdevan.university.universityofmicro.R;

import java.util.Date;

public class TwitterRefreshHeaderView extends SwipeRefreshHeaderLayout {
    private TextView tvRefresh, tv_date;
    private ProgressBar progressBar;
    private ImageView ivArrow, ivSuccess;
    private Animation rotateUp, rotateDown;
    private boolean rotated = false;
    private String date;
    private int mHeaderHeight;
    private OnPrepareLisener prepareListener;
    private OnDefaultStausLisener defaultStausLisener;

    public void setDefaultStausLisener(OnDefaultStausLisener defaultStausLisener) {
        this.defaultStausLisener = defaultStausLisener;
    }

    public TwitterRefreshHeaderView(Context context) {
        this(context, null);
    }

    public TwitterRefreshHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * mHeaderHeight is the dp_forty dimension in pixels. It is the pull distance at which onMove
     * switches the hint and the arrow.
     */
    public TwitterRefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        date = TimeUtils.date2String(new Date(), "MM-dd HH:mm:ss");
        mHeaderHeight = getResources().getDimensionPixelOffset(R.dimen.dp_forty);
        rotateUp = AnimationUtils.loadAnimation(context, com.isoft.library.R.anim.rotate_up);
        rotateDown = AnimationUtils.loadAnimation(context, com.isoft.library.R.anim.rotate_down);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tvRefresh = (TextView) findViewById(R.id.tvRefresh);
        ivArrow = (ImageView) findViewById(R.id.ivArrow);
        ivSuccess = (ImageView) findViewById(R.id.ivSuccess);
        tv_date = (TextView) findViewById(R.id.tv_date);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
    }

    @Override
    public void onRefresh() {
        ivSuccess.setVisibility(GONE);
        ivArrow.clearAnimation();
        ivArrow.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
        tvRefresh.setText("正在刷新...");
        // The date line is filled here only if onPrepare has not already set it.
        if (TextUtils.isEmpty(tv_date.getText().toString())) {
            tv_date.setText("当前更新 " + date);
        }
    }

    @Override
    public void onPrepare() {
        tv_date.setText("上次更新 " + date);
    }

    @Override
    public void onDefault() {
        if (defaultStausLisener != null) {
            defaultStausLisener.onDefaultStausChange();
        }
    }

    private void getDate() {
        date = TimeUtils.date2String(new Date(), "MM-dd HH:mm:ss");
    }

    @Override
    public void onMove(int y, boolean isComplete, boolean automatic) {
        // Moves reported after completion are ignored, so the success icon stays visible while the
        // header slides back.
        if (!isComplete) {
            ivArrow.setVisibility(VISIBLE);
            progressBar.setVisibility(GONE);
            ivSuccess.setVisibility(GONE);
            // rotated makes each rotation start once per crossing rather than on every move event.
            // At y exactly equal to mHeaderHeight neither branch runs, so the arrow and hint stay
            // as they were. With a header height of 80 pixels, y 81 turns the arrow up and y 79
            // turns it back down.
            if (y > mHeaderHeight) {
                tvRefresh.setText("释放立即刷新");
                if (!rotated) {
                    ivArrow.clearAnimation();
                    ivArrow.startAnimation(rotateUp);
                    rotated = true;
                }
            } else if (y < mHeaderHeight) {
                if (rotated) {
                    ivArrow.clearAnimation();
                    ivArrow.startAnimation(rotateDown);
                    rotated = false;
                }
                tvRefresh.setText("下拉可以刷新");
            }
            // The prepare listener runs on every incomplete move event, so it is called many times
            // during one drag.
            if (prepareListener != null) {
                prepareListener.onPrepare();
            }
        }
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onComplete() {
        rotated = false;
        ivSuccess.setVisibility(VISIBLE);
        ivArrow.clearAnimation();
        ivArrow.setVisibility(GONE);
        progressBar.setVisibility(GONE);
        tvRefresh.setText("刷新完成...");

        // Taking the date now makes the next onPrepare show this completion time.
        getDate();
    }

    @Override
    public void onReset() {
        // Clearing rotated lets the next pull start the arrow from its downward position.
        rotated = false;
        ivSuccess.setVisibility(GONE);
        ivArrow.clearAnimation();
        ivArrow.setVisibility(GONE);
        progressBar.setVisibility(GONE);
        if (defaultStausLisener != null) {
            defaultStausLisener.onDefaultStausChange();
        }
    }

    /**
     * 上次更新时间默认为当前
     * 准备刷新时，刷新
     */
    public void addOnPrepareListener(OnPrepareLisener listener) {
        this.prepareListener = listener;
    }

    public interface OnPrepareLisener {
        void onPrepare();
    }

    public interface OnDefaultStausLisener {
        void onDefaultStausChange();
    }
}
