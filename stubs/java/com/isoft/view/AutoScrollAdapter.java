package com.isoft.view;

import android.view.View;

/**
 * Stand-in for the private UI library: the rows of a VerticalAutoScrollView, one per text, each
 * inflated from the given layout and filled by getView. The texts carry no icon, so icon is null.
 */
public abstract class AutoScrollAdapter {

    private final int layoutId;
    private final String[] data;

    public AutoScrollAdapter(int layoutId, String[] data) {
        this.layoutId = layoutId;
        this.data = data;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public int getCount() {
        return data.length;
    }

    public String getText(int index) {
        return data[index];
    }

    public abstract void getView(View v, String text, String icon, int index);
}
