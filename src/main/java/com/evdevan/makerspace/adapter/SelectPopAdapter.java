/*
 * Lists selectable tags as text rows in a RecyclerView. Tapping a row forwards its
 * CommonSelectBean to a listener registered with setOnItemClickLisener, and taps do nothing while
 * no listener is set.
 */
package com.evdevan.makerspace.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdevan.makerspace.vo.CommonSelectBean;
import com.evdevan.university.universityofmicro.R;

import java.util.List;

/**
 * 标签选择popwindow
 * */
public class SelectPopAdapter extends RecyclerView.Adapter {
    private final List<CommonSelectBean> lists;

    private final Context context;

    public SelectPopAdapter(Context context, List<CommonSelectBean> lists) {
        this.lists=lists;
        this.context=context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=View.inflate(context,R.layout.item_select_data,null);
        return new ViewHolder(view);
    }

    /**
     * The listener captures the bind-time position and reads lists at that index when the row is
     * tapped.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((ViewHolder)holder).tv_tag_history.setText(lists.get(position).getDmnr());
        ((ViewHolder)holder).tv_tag_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickLisener!=null){
                    onItemClickLisener.onItemClick(lists.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // lists must be non-null, since there is no null guard.
        return lists.size();
    }


    private class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_tag_history;

        ViewHolder(View itemView) {
            super(itemView);
            tv_tag_history=(TextView)itemView.findViewById(R.id.tv_tag_history);
        }
    }

    /**
     * Optional; while it is null, taps are ignored.
     */
    OnItemClickLisener onItemClickLisener;

    public void setOnItemClickLisener(OnItemClickLisener onItemClickLisener) {
        this.onItemClickLisener = onItemClickLisener;
    }

    /**
     * Receives the bean of the tapped row.
     */
    public interface  OnItemClickLisener{
        void onItemClick(CommonSelectBean bookInfoBean);
    }
}
