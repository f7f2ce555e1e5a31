/*
 * Binds the rows of a shop's free-purchase orders in a RecyclerView from the base adapter's mData
 * list, and shows an empty layout when there are none. Each row shows the order number, state
 * text, buyer, time and amount.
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
import com.evdevan.makerspace.vo.MarketRetailVo;
import com.evdevan.university.universityofmicro.R;

import java.util.ArrayList;

/**
 * 店铺的自由购订单（商家端）：订单号、状态、买家、时间、金额；点击由宿主打开订单
 */
public class MyMarketAdapter extends YfListAdapter<MarketRetailVo.MarketListBean> {
    /**
     * Used for inflating rows, so they take the theme of the context passed in rather than the
     * parent's.
     */
    private Context context;

    public MyMarketAdapter(Context context, ArrayList<MarketRetailVo.MarketListBean> data) {
        super(data);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_free_order, parent, false);
        return new DataViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.empty_view, parent, false);
        return new YfSimpleViewHolder(view);
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        MarketRetailVo.MarketListBean bean = mData.get(position);
        DataViewHolder viewHolder = (DataViewHolder) holder;
        // Number "123" shows as "订单号：123".
        viewHolder.tv_code.setText(String.format("订单号：%s", bean.getSettlementno()));
        // The state text is shown exactly as the order bean holds it.
        viewHolder.tv_state.setText(bean.getCondition());
        viewHolder.tv_name.setText(String.format("买家：%s", bean.getNickname()));
        viewHolder.tv_time.setText(bean.getTime());
        // The amount shown is the coupon field, so "25.00" appears as "￥25.00".
        viewHolder.tv_money.setText(String.format("￥%s", bean.getCoupon()));
    }

    /**
     * Static, so holders keep no reference to the adapter; views are looked up once per created
     * row.
     */
    private static class DataViewHolder extends RecyclerView.ViewHolder {
        TextView tv_code, tv_state, tv_name, tv_time, tv_money;

        DataViewHolder(View itemView) {
            super(itemView);
            tv_code = (TextView) itemView.findViewById(R.id.tv_code);
            tv_state = (TextView) itemView.findViewById(R.id.tv_state);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_money = (TextView) itemView.findViewById(R.id.tv_money);
        }
    }
}
