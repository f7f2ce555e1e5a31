/*
 * Lists orders in a RecyclerView, filling each row with the order's logo, type text, creation
 * time, state label and count, and shows an empty layout when there is no data. Each bound row's
 * view carries its COrderVo as the tag. Logos load through Glide with the application context,
 * showing a default head image as placeholder and on error.
 */
package com.evdevan.makerspace.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.freedom.yefeng.yfrecyclerview.YfListAdapter;
import com.freedom.yefeng.yfrecyclerview.YfSimpleViewHolder;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.util.OrderStateTypeUtils;
import com.evdevan.makerspace.vo.COrderVo;
import com.evdevan.university.universityofmicro.R;

import java.util.ArrayList;

public class COrderListAdapter extends YfListAdapter<COrderVo> {
    /**
     * Context used to inflate both the order rows and the empty layout.
     */
    private Context context;

    public COrderListAdapter(Context context, ArrayList<COrderVo> data) {
        super(data);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_order, parent, false);
        return new OrderViewHolder(v);
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.layout_empty, parent, false);
        return new YfSimpleViewHolder(v);
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Rows are filled only while the list has entries.
        if (mData.size() > 0) {
            // Stores the bound order on the row view, so code holding only the view can get the
            // order back.
            holder.itemView.setTag(mData.get(position));
            OrderViewHolder viewHolder = (OrderViewHolder) holder;
            COrderVo orderVo = mData.get(position);
            // With no logo, any pending load is cleared and the image view shows the default head.
            if (!TextUtils.isEmpty(orderVo.getC_logo())) {
                //填充头部view
                Glide.with(App.getAppContext())
                        .load(orderVo.getC_logo())
                        .dontAnimate()
                        .error(R.mipmap.icon_defaute_head)
                        .placeholder(R.mipmap.icon_defaute_head)
                        .into(viewHolder.order_item_head);
            } else {
                Glide.clear(viewHolder.order_item_head);
                viewHolder.order_item_head.setImageResource(R.mipmap.icon_defaute_head);
            }
            // String.format with "%s" turns a null type text into the word "null" rather than
            // failing.
            viewHolder.order_item_type_name.setText(String.format("%s", orderVo.getC_dmnr()));
            viewHolder.order_item_nick_name.setText(orderVo.getCreatetime());
            // This view and the count layout below are made visible on every bind, whatever their
            // state in the inflated layout.
            viewHolder.order_item_state.setVisibility(View.VISIBLE);
            // A null or empty state shows blank. Otherwise the string is parsed with
            // Integer.valueOf, which throws NumberFormatException for non-numeric text, and
            // OrderStateTypeUtils turns the number into its label.
            viewHolder.order_item_state.setText(TextUtils.isEmpty(orderVo.getState()) ? "" : OrderStateTypeUtils.getOrderState(Integer.valueOf(orderVo.getState())));
            viewHolder.order_item_offer_num_layout.setVisibility(View.VISIBLE);
            viewHolder.order_item_offer_num.setText(String.format("%s", orderVo.getNum()));
            viewHolder.order_item_offer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    /**
     * Holds a row's views, looked up once when the row is inflated.
     */
    private class OrderViewHolder extends RecyclerView.ViewHolder {
        LinearLayout order_item_layout;
        LinearLayout order_item_offer_num_layout;
        TextView order_item_offer_num;
        TextView order_item_state;
        TextView order_item_offer;
        TextView order_item_nick_name;
        TextView order_item_date;
        TextView order_item_type_name;
        ImageView order_item_head;

        OrderViewHolder(View itemView) {
            super(itemView);
            order_item_layout = (LinearLayout) itemView.findViewById(R.id.order_item_layout);
            order_item_offer_num_layout = (LinearLayout) itemView.findViewById(R.id.order_item_offer_num_layout);
            order_item_offer_num = (TextView) itemView.findViewById(R.id.order_item_offer_num);
            order_item_state = (TextView) itemView.findViewById(R.id.order_item_state);
            order_item_offer = (TextView) itemView.findViewById(R.id.order_item_offer);
            order_item_nick_name = (TextView) itemView.findViewById(R.id.order_item_nick_name);
            order_item_date = (TextView) itemView.findViewById(R.id.order_item_date);
            order_item_type_name = (TextView) itemView.findViewById(R.id.order_item_type_name);
            order_item_head = (ImageView) itemView.findViewById(R.id.order_item_head);
        }
    }
}
