/*
 * Fills a list row for each SchoolHomeItemBean with a product image, name, price and company short
 * name, and supplies a separate empty-view layout through the YfListAdapter empty-holder hook. The
 * cart icon in a row does no work of its own: it hands that row's bean to the OnAddCartLisener
 * registered with setOnAddCartLisener, so the owner decides what adding to the cart means.
 */
package com.evdevan.makerspace.market.adapter;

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

public class SchoolGoodsListAdapter extends YfListAdapter<SchoolHomeItemBean>{
    /**
     * Optional; while it is null, taps on a row's cart icon do nothing.
     */
    private  OnAddCartLisener onAddCartLisener;

    public interface OnAddCartLisener{
        void onAddCartClick(SchoolHomeItemBean schoolHomeItemBean);
    }

    public SchoolGoodsListAdapter(ArrayList<SchoolHomeItemBean> data) {
        super(data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.school_item_goods_list,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        return new YfSimpleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_view,parent,false));
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SchoolHomeItemBean itemBean = mData.get(position);
        // Stores the bean on the row view, so code that holds only the view can read the item
        // back.
        holder.itemView.setTag(itemBean);

        ViewHolder viewHolder = (ViewHolder) holder;
        Glide.with(App.getAppContext())
                .load("http://" +itemBean.getSptp())
                .error(R.drawable.defaut_bg)
                .placeholder(R.drawable.defaut_bg)
                .into(viewHolder.iv_img_itemGoodsList);
        viewHolder.tv_title_itemGoodsList.setText(itemBean.getSpmc());
        // The price is appended to the currency sign with no formatting, exactly as string
        // concatenation renders getPrice.
        viewHolder.tv_price_itemGoodsList.setText("￥"+itemBean.getPrice());
        viewHolder.tv_companyname.setText(itemBean.getAbbreviation());

        viewHolder.iv_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is read when the click happens, not when the row is bound, so a
                // listener set after binding still gets clicks.
                if(onAddCartLisener != null){
                    onAddCartLisener.onAddCartClick(itemBean);
                }
            }
        });
    }

    /**
     * Looks up the row's views once per inflated row, so rebinding needs no further findViewById
     * calls.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView iv_img_itemGoodsList;
        private ImageView iv_cart;
        private TextView  tv_title_itemGoodsList;
        private TextView  tv_price_itemGoodsList;
        private TextView  tv_companyname;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_img_itemGoodsList = (ImageView) itemView.findViewById(R.id.iv_img_itemGoodsList);
            iv_cart              = (ImageView) itemView.findViewById(R.id.iv_cart);
            tv_title_itemGoodsList     = (TextView) itemView.findViewById(R.id.tv_title_itemGoodsList);
            tv_price_itemGoodsList     = (TextView) itemView.findViewById(R.id.tv_price_itemGoodsList);
            tv_companyname  = (TextView) itemView.findViewById(R.id.tv_companyname);
        }
    }


    public void setOnAddCartLisener(OnAddCartLisener onAddCartLisener) {
        this.onAddCartLisener = onAddCartLisener;
    }
}
