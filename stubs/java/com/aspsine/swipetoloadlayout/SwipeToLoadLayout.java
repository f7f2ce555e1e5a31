/*
 * A vertical pull-to-refresh and pull-to-load container driven by one status field. A drag past
 * the touch slop moves it from DEFAULT into a swiping status. Each further move shifts offset and
 * lays out the target, header and footer again. Release either enters REFRESHING or LOADING_MORE
 * or returns to rest. setRefreshing and setLoadingMore drive the same statuses from code and post
 * the listener call, which runs only if that status still holds. Only a header that extends
 * SwipeRefreshHeaderLayout gets progress callbacks, and the footer is moved but never notified.
 */
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.evdevan.university.universityofmicro.R;

/**
 * Stand-in for SwipeToLoadLayout (not served by the Maven repository).
 * <p>
 * Children, found by id: the target {@code @id/swipe_target} (fills the layout), an optional
 * header {@code @id/swipe_refresh_header} laid out just above it and an optional footer
 * {@code @id/swipe_load_more_footer} just below it. Without the ids the children are taken in
 * the order header, target, footer (a single child is the target).
 * <p>
 * Dragging down while the target can't scroll up pulls the header in; released at or beyond the
 * header's height it refreshes. Dragging up at the end of the target does the same with the
 * footer and loads more (when enabled). setRefreshing(true) / setLoadingMore(true) show the header
 * / footer and call onRefresh() / onLoadMore() (posted, so a listener set right after the call is
 * still reached); setRefreshing(false) / setLoadingMore(false) hide them again.
 */
public class SwipeToLoadLayout extends ViewGroup {

    private static final String TAG = "SwipeToLoadLayout";
    private static final float DRAG_RATIO = 0.5f;
    private static final long COMPLETE_DELAY = 300;

    private static final int STATUS_DEFAULT = 0;
    private static final int STATUS_SWIPING_TO_REFRESH = 1;
    private static final int STATUS_REFRESHING = 2;
    private static final int STATUS_REFRESH_RETURNING = 3;
    private static final int STATUS_SWIPING_TO_LOAD_MORE = 4;
    private static final int STATUS_LOADING_MORE = 5;

    private View headerView;
    private View targetView;
    private View footerView;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean loadMoreEnabled = true;
    private boolean debug;
    private int status = STATUS_DEFAULT;
    /** Offset of the target from its resting place: above 0 the header shows, below 0 the footer. */
    private int offset;
    private float startY;
    private final int touchSlop;

    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (status == STATUS_REFRESHING && onRefreshListener != null) {
                onRefreshListener.onRefresh();
            }
        }
    };

    private final Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            if (status == STATUS_LOADING_MORE && onLoadMoreListener != null) {
                onLoadMoreListener.onLoadMore();
            }
        }
    };

    private final Runnable returnRunnable = new Runnable() {
        @Override
        public void run() {
            moveTo(0, true, true);
            setStatus(STATUS_DEFAULT);
            if (header() != null) {
                header().onReset();
                header().onDefault();
            }
        }
    };

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    /**
     * Logs every status change.
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            if (status == STATUS_REFRESHING) {
                return;
            }
            removeCallbacks(returnRunnable);
            setStatus(STATUS_REFRESHING);
            moveTo(headerHeight(), false, true);
            if (header() != null) {
                header().onRelease();
                header().onRefresh();
            }
            post(refreshRunnable);
        } else if (status == STATUS_REFRESHING) {
            setStatus(STATUS_REFRESH_RETURNING);
            if (header() != null) {
                header().onComplete();
            }
            postDelayed(returnRunnable, COMPLETE_DELAY);
        }
    }

    public void setLoadingMore(boolean loadingMore) {
        if (loadingMore) {
            if (status == STATUS_LOADING_MORE) {
                return;
            }
            setStatus(STATUS_LOADING_MORE);
            moveTo(-footerHeight(), false, true);
            post(loadMoreRunnable);
        } else if (status == STATUS_LOADING_MORE) {
            moveTo(0, true, true);
            setStatus(STATUS_DEFAULT);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getId() == R.id.swipe_refresh_header) {
                headerView = child;
            } else if (child.getId() == R.id.swipe_target) {
                targetView = child;
            } else if (child.getId() == R.id.swipe_load_more_footer) {
                footerView = child;
            }
        }
        if (targetView == null) {
            if (getChildCount() == 1) {
                targetView = getChildAt(0);
            } else if (getChildCount() > 1) {
                headerView = getChildAt(0);
                targetView = getChildAt(1);
                footerView = getChildCount() > 2 ? getChildAt(2) : null;
            }
        }
    }

    private SwipeRefreshHeaderLayout header() {
        return headerView instanceof SwipeRefreshHeaderLayout ? (SwipeRefreshHeaderLayout) headerView : null;
    }

    private int headerHeight() {
        return headerView == null ? 0 : headerView.getMeasuredHeight();
    }

    private int footerHeight() {
        return footerView == null ? 0 : footerView.getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        measureChild(targetView, widthMeasureSpec, heightMeasureSpec);
        int width = resolveSize(targetView.getMeasuredWidth() + horizontalPadding, widthMeasureSpec);
        int height = resolveSize(targetView.getMeasuredHeight() + verticalPadding, heightMeasureSpec);
        setMeasuredDimension(width, height);
        targetView.measure(MeasureSpec.makeMeasureSpec(width - horizontalPadding, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height - verticalPadding, MeasureSpec.EXACTLY));
        if (headerView != null) {
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
        }
        if (footerView != null) {
            measureChild(footerView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The header or footer gets its size only now when refreshing was switched on before the
        // first layout.
        if (status == STATUS_REFRESHING) {
            offset = headerHeight();
        } else if (status == STATUS_LOADING_MORE) {
            offset = -footerHeight();
        }
        layoutChildren();
    }

    private void layoutChildren() {
        int left = getPaddingLeft();
        int top = getPaddingTop() + offset;
        int bottom = top + targetView.getMeasuredHeight();
        targetView.layout(left, top, left + targetView.getMeasuredWidth(), bottom);
        if (headerView != null) {
            headerView.layout(left, top - headerView.getMeasuredHeight(), left + headerView.getMeasuredWidth(), top);
        }
        if (footerView != null) {
            footerView.layout(left, bottom, left + footerView.getMeasuredWidth(), bottom + footerView.getMeasuredHeight());
        }
    }

    /**
     * The offset is applied in a single step with no animation, unlike the library, which scrolls
     * the views smoothly to the new position.
     */
    private void moveTo(int newOffset, boolean isComplete, boolean automatic) {
        offset = newOffset;
        layoutChildren();
        if (offset >= 0 && header() != null) {
            header().onMove(offset, isComplete, automatic);
        }
    }

    private void setStatus(int newStatus) {
        if (debug) {
            Log.d(TAG, "status " + status + " -> " + newStatus);
        }
        status = newStatus;
    }

    /**
     * Starts a pull when the finger has gone past the touch slop in a direction the target can't
     * scroll any further.
     */
    private boolean startSwipe(float y, float downY) {
        if (status != STATUS_DEFAULT) {
            return false;
        }
        float dy = y - downY;
        if (dy > touchSlop && headerView != null && !targetView.canScrollVertically(-1)) {
            setStatus(STATUS_SWIPING_TO_REFRESH);
            if (header() != null) {
                header().onPrepare();
            }
        } else if (dy < -touchSlop && loadMoreEnabled && footerView != null && !targetView.canScrollVertically(1)) {
            setStatus(STATUS_SWIPING_TO_LOAD_MORE);
        } else {
            return false;
        }
        startY = y;
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                return startSwipe(ev.getY(), startY);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (status == STATUS_DEFAULT) {
                    startSwipe(ev.getY(), startY);
                } else if (status == STATUS_SWIPING_TO_REFRESH) {
                    moveTo(Math.max(0, (int) ((ev.getY() - startY) * DRAG_RATIO)), false, false);
                } else if (status == STATUS_SWIPING_TO_LOAD_MORE) {
                    moveTo(Math.min(0, (int) ((ev.getY() - startY) * DRAG_RATIO)), false, false);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (status == STATUS_SWIPING_TO_REFRESH) {
                    if (offset >= headerHeight() && headerHeight() > 0) {
                        setRefreshing(true);
                    } else {
                        setStatus(STATUS_DEFAULT);
                        returnRunnable.run();
                    }
                } else if (status == STATUS_SWIPING_TO_LOAD_MORE) {
                    if (-offset >= footerHeight() && footerHeight() > 0) {
                        setLoadingMore(true);
                    } else {
                        moveTo(0, false, true);
                        setStatus(STATUS_DEFAULT);
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
