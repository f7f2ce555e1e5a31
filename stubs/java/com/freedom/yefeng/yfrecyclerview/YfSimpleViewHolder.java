package com.freedom.yefeng.yfrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Stand-in for the yfrecyclerview library (no published Maven coordinates): a holder that only
 * keeps its view (empty, loading and header rows).
 */
public class YfSimpleViewHolder extends RecyclerView.ViewHolder {

    public YfSimpleViewHolder(View itemView) {
        super(itemView);
    }
}
