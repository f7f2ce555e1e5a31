package com.freedom.yefeng.yfrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.ArrayList;

/**
 * Stand-in for the yfrecyclerview library (no published Maven coordinates): a list adapter with
 * header rows on top (one per element of mHeaders) followed by
 * <ul>
 * <li>one data row per element of mData, or</li>
 * <li>a single empty row when mData is empty, or</li>
 * <li>a single loading row while mData is null.</li>
 * </ul>
 * Positions given to onBindDataViewHolder are indexes into mData; positions given to
 * onBindHeaderViewHolder are indexes into mHeaders. A tap on a data row calls the item click
 * listener with the row view and its element.
 */
public abstract class YfListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_DATA = 0;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_EMPTY = 2;
    private static final int TYPE_LOADING = 3;

    protected ArrayList<T> mData;
    protected ArrayList<Object> mHeaders = new ArrayList<>();
    private YfListInterface.OnItemClickListener<T> onItemClickListener;

    public YfListAdapter(ArrayList<T> data) {
        mData = data;
    }

    /**
     * Shows the given list; it is kept as it is, so passing the list the adapter already holds
     * just refreshes the rows.
     */
    public void setData(ArrayList<T> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public ArrayList<T> getData() {
        return mData;
    }

    /**
     * Adds a header row bound to the given object (read back from mHeaders).
     */
    public void addHeader(Object header) {
        mHeaders.add(header);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(YfListInterface.OnItemClickListener<T> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public abstract RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent);

    public abstract void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position);

    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        return new YfSimpleViewHolder(new View(parent.getContext()));
    }

    public RecyclerView.ViewHolder onCreateLoadingViewHolder(ViewGroup parent) {
        return new YfSimpleViewHolder(new ProgressBar(parent.getContext()));
    }

    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new YfSimpleViewHolder(new View(parent.getContext()));
    }

    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    public void onBindEmptyViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return mHeaders.size() + (mData == null || mData.isEmpty() ? 1 : mData.size());
    }

    @Override
    public int getItemViewType(int position) {
        if (position < mHeaders.size()) {
            return TYPE_HEADER;
        }
        if (mData == null) {
            return TYPE_LOADING;
        }
        return mData.isEmpty() ? TYPE_EMPTY : TYPE_DATA;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER:
                return onCreateHeaderViewHolder(parent);
            case TYPE_EMPTY:
                return onCreateEmptyViewHolder(parent);
            case TYPE_LOADING:
                return onCreateLoadingViewHolder(parent);
            default:
                return onCreateDataViewHolder(parent);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                onBindHeaderViewHolder(holder, position);
                break;
            case TYPE_EMPTY:
                onBindEmptyViewHolder(holder, position - mHeaders.size());
                break;
            case TYPE_DATA:
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = holder.getAdapterPosition() - mHeaders.size();
                        if (onItemClickListener != null && index >= 0 && index < mData.size()) {
                            onItemClickListener.onItemClick(v, mData.get(index));
                        }
                    }
                });
                onBindDataViewHolder(holder, position - mHeaders.size());
                break;
            default:
                break;
        }
    }
}
