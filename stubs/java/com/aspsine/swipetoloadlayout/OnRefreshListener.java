package com.aspsine.swipetoloadlayout;

/**
 * Stand-in for SwipeToLoadLayout (not served by the Maven repository).
 */
public interface OnRefreshListener {
    void onRefresh();
}
