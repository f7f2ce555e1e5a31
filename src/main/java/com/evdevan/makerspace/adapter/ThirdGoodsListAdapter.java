/*
 * Binds a list of SchoolHomeItemBean entries to goods rows showing image, title, price and
 * abbreviation, using YfListAdapter for the data list (mData) and the empty-state row. A tap on a
 * row's cart icon goes to the one listener registered through setOnAddCartLisener, which receives
 * that row's bean; the adapter does no cart work itself.
 */
package com.evdevan.makerspace.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.freedom.yefeng.yfrecyclerview.YfListAdapter;
import com.freedom.yefeng.yfrecyclerview.YfSimpleViewHolder;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.market.vo.SchoolHomeItemBean;
import com.evdevan.university.universityofmicro.R;

import java.util.ArrayList;

public class ThirdGoodsListAdapter extends YfListAdapter<SchoolHomeItemBean> {


    /**
     * The list is passed to YfListAdapter, and binding reads rows from the inherited mData by
     * position.
     */
    public ThirdGoodsListAdapter(ArrayList<SchoolHomeItemBean> data) {
        super(data);
    }


    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.school_item_goods_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        // The empty-state row is a static layout with no fields to bind, so a plain
        // YfSimpleViewHolder wraps it.
        return new YfSimpleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_empty, parent, false));
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SchoolHomeItemBean itemBean = mData.get(position);
        // Stores the bean on the row view so code that holds only the view can get its item back.
        holder.itemView.setTag(itemBean);
        ViewHolder viewHolder = (ViewHolder) holder;
        Glide.with(App.getAppContext()).load("http://" + itemBean.getSptp()).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(viewHolder.iv_img_itemGoodsList);
        viewHolder.tv_title_itemGoodsList.setText(itemBean.getSpmc());
        viewHolder.tv_price_itemGoodsList.setText("￥" + itemBean.getPrice());
        viewHolder.tv_companyname.setText(itemBean.getAbbreviation());
        // A new listener is set on every bind, so a recycled row reports the bean it now shows
        // rather than an earlier one. The null check lets the adapter run with no listener set.
        viewHolder.iv_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAddCartLisener != null) {
                    onAddCartLisener.onAddCartClick(itemBean);
                }
            }
        });
    }


    private OnAddCartLisener onAddCartLisener;

    public interface OnAddCartLisener {
        void onAddCartClick(SchoolHomeItemBean itemBean);
    }

    public void setOnAddCartLisener(OnAddCartLisener onAddCartLisener) {
        this.onAddCartLisener = onAddCartLisener;
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_img_itemGoodsList;
        private ImageView iv_cart;
        private TextView tv_title_itemGoodsList;
        private TextView tv_price_itemGoodsList;
        private TextView tv_companyname;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_img_itemGoodsList = (ImageView) itemView.findViewById(R.id.iv_img_itemGoodsList);
            iv_cart = (ImageView) itemView.findViewById(R.id.iv_cart);
            tv_title_itemGoodsList = (TextView) itemView.findViewById(R.id.tv_title_itemGoodsList);
            tv_price_itemGoodsList = (TextView) itemView.findViewById(R.id.tv_price_itemGoodsList);
            tv_companyname = itemView.findViewById(R.id.tv_companyname);
        }
    }
}
