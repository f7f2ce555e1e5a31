package com.evdevan.makerspace.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.freedom.yefeng.yfrecyclerview.YfListAdapter;
import com.freedom.yefeng.yfrecyclerview.YfSimpleViewHolder;
import com.evdevan.makerspace.vo.CommonListVo;
import com.evdevan.university.universityofmicro.R;

import java.util.ArrayList;

/**
 * Shows CommonListVo entries in a RecyclerView by their dmnr text, with an empty layout when there
 * are none; each row's view carries its entry as the tag.
 */
public class CommonListAdapter extends YfListAdapter<CommonListVo> {

    public CommonListAdapter(ArrayList<CommonListVo> data) {
        super(data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_string, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        return new YfSimpleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_empty, parent, false));
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Storing the entry on the row view lets any code holding the view read back the bound
        // CommonListVo.
        holder.itemView.setTag(mData.get(position));
        ((ViewHolder) holder).mItem_name.setText(mData.get(position).getDmnr());
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mItem_name;
        private TextView mItem_values;

        public ViewHolder(View itemView) {
            super(itemView);
            mItem_name = (TextView) itemView.findViewById(R.id.item_name);
            mItem_values = (TextView) itemView.findViewById(R.id.item_values);
            // The second text view in the row layout is hidden, so each row shows only the name.
            mItem_values.setVisibility(View.GONE);
        }
    }
}
