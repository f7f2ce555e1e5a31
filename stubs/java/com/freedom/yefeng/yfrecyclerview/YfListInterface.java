package com.freedom.yefeng.yfrecyclerview;

import android.view.View;

/**
 * Stand-in for the yfrecyclerview library (no published Maven coordinates).
 */
public interface YfListInterface {

    interface OnItemClickListener<T> {
        /**
         * @param view the row's item view
         * @param item the row's element of the adapter's data
         */
        void onItemClick(View view, T item);
    }
}
