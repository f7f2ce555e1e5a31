/*
 * Shows shop cards, each with its face value and remaining balance, on top of YfListAdapter. The
 * base class holds the data as mData, and this class supplies one holder for data rows and one for
 * the empty state.
 */
package com.evdevan.makerspace.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.freedom.yefeng.yfrecyclerview.YfListAdapter;
import com.freedom.yefeng.yfrecyclerview.YfSimpleViewHolder;
import com.evdevan.makerspace.vo.SelectShopCardBean;
import com.evdevan.university.universityofmicro.R;

import java.util.ArrayList;

public class SelectShopCardAdapter extends YfListAdapter<SelectShopCardBean> {

    private Context context;


    public SelectShopCardAdapter(Context context,ArrayList<SelectShopCardBean> data) {
        super(data);
        this.context=context;
    }



    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        // Inflating against parent without attaching keeps the row layout's own layout parameters.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_shop_card, parent, false);
        return new DataViewHoler(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        // The empty-state layout needs no binding, so the library's plain holder is enough.
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_empty, parent, false);
        return new YfSimpleViewHolder(view);

    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Both values are concatenated as returned, without formatting; for example, denomination
        // 50 and money 32.5 give a face-value line ending in 50元 and a balance line ending in
        // ￥32.5.
        SelectShopCardBean shopCardBean=mData.get(position);
        ((DataViewHoler)holder).tv_face_value.setText("面值："+shopCardBean.getDenomination()+"元");
        ((DataViewHoler)holder).tv_money.setText("余额：￥"+shopCardBean.getMoney());

    }



    /**
     * Finds both text views once, so each bind only sets their text.
     */
    private class DataViewHoler extends RecyclerView.ViewHolder {

        private TextView tv_money;
        private TextView tv_face_value;

        DataViewHoler(View itemView) {
            super(itemView);
            tv_money= (TextView) itemView.findViewById(R.id.tv_money);
            tv_face_value= (TextView) itemView.findViewById(R.id.tv_face_value);

        }
    }



}
