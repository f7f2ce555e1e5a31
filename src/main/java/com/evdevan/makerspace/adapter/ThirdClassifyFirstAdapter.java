/*
 * Each first-level category name is drawn and its row styled from the isChose flag. This adapter
 * never changes the flag, so the selection only changes when the beans are updated and the list is
 * redrawn.
 */
package com.evdevan.makerspace.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdevan.makerspace.market.vo.SchoolClassifyListVo;
import com.evdevan.university.universityofmicro.R;
import com.freedom.yefeng.yfrecyclerview.YfListAdapter;

import java.util.ArrayList;

/**
 * 分类页左边的一级分类；选中的一项（isChose）白底、主题色字并带标记
 */
public class ThirdClassifyFirstAdapter extends YfListAdapter<SchoolClassifyListVo.ResultBean> {

    /**
     * The list becomes the base class's mData; no context is kept because views are inflated from
     * the parent's.
     */
    public ThirdClassifyFirstAdapter(ArrayList<SchoolClassifyListVo.ResultBean> data) {
        super(data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_third_classify_first, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        SchoolClassifyListVo.ResultBean resultBean = mData.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.tv_name.setText(resultBean.getDmnr());
        // Both branches set the background, text color and marker, since a recycled row may still
        // carry the other state.
        if (resultBean.isChose()) {
            viewHolder.itemView.setBackgroundColor(0xFFFFFFFF);
            viewHolder.tv_name.setTextColor(0xFFE8540C);
            viewHolder.v_chose.setVisibility(View.VISIBLE);
        } else {
            viewHolder.itemView.setBackgroundColor(0xFFF2F2F2);
            viewHolder.tv_name.setTextColor(0xFF333333);
            // INVISIBLE rather than GONE keeps the marker's space, so names line up whether or not
            // the row is chosen.
            viewHolder.v_chose.setVisibility(View.INVISIBLE);
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_name;
        private View v_chose;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            v_chose = itemView.findViewById(R.id.v_chose);
        }
    }
}
