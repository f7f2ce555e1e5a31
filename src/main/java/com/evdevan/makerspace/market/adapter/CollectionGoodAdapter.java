/*
 * Backs a list of collected goods that has two modes: state 0 shows each row's add-to-cart icon,
 * and state 1 shows a selection mark instead. Tapping the mark toggles the check flag on the row's
 * GoodsBean and redraws the list; getCollectionIds later joins the collection ids of the checked
 * items. Cart taps go to the listener set through setOnAddCartLisener, which must be set before
 * any cart icon is tapped.
 */
package com.evdevan.makerspace.market.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.market.vo.GoodsBean;
import com.evdevan.university.universityofmicro.R;

import java.util.List;

public class CollectionGoodAdapter extends BaseAdapter {
    private Context context;
    private List<GoodsBean> lists;
    /**
     * 0 is normal mode and 1 is selection mode; any other value leaves both icons' visibility as
     * it was last set on the recycled row.
     */
    private int state = 0;
    private OnAddCartLisener onAddCartLisener;

    public CollectionGoodAdapter(Context context){
        this.context = context;
    }

    /**
     * Keeps the caller's list reference, so removeObject and check toggles change that same list.
     */
    public void setLists(List<GoodsBean> lists){
        this.lists = lists;
        notifyDataSetChanged();
    }

    /**
     * setLists must have been called first, and position must be valid for the current list.
     */
    public void removeObject(int position){
        lists.remove(position);
        notifyDataSetChanged();
    }

    public void setState(int state){
        this.state = state;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return lists==null?0:lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are recycled through the ViewHolder stored in the tag, so every visibility, image
        // and text is set again below for each position.
        if(convertView==null){
            convertView = View.inflate(context, R.layout.item_collection_good,null);
            viewHolder = new ViewHolder();
            viewHolder.cb_good = (ImageView)convertView.findViewById(R.id.cb_good);
            viewHolder.iv_icon = (ImageView)convertView.findViewById(R.id.iv_icon);
            viewHolder.tv_type = (TextView)convertView.findViewById(R.id.tv_type);
            viewHolder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
            viewHolder.tv_price = (TextView)convertView.findViewById(R.id.tv_price);
            viewHolder.iv_cart = (ImageView)convertView.findViewById(R.id.iv_cart);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        final GoodsBean goodsBean = lists.get(position);
        if(state == 0){
            viewHolder.cb_good.setVisibility(View.GONE);
            viewHolder.iv_cart.setVisibility(View.VISIBLE);
        }else if(1 == state){
            viewHolder.cb_good.setVisibility(View.VISIBLE);
            viewHolder.iv_cart.setVisibility(View.GONE);
        }
        // The mark follows isCheck even in mode 0, where it is hidden, so checks survive a switch
        // between modes.
        if(goodsBean.isCheck()){
            viewHolder.cb_good.setImageResource(R.mipmap.radio_enable);
        }else{
            viewHolder.cb_good.setImageResource(R.mipmap.radio_defaute);
        }
        Glide.with(App.getAppContext()).load("http://"+goodsBean.getSptp()).
                error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(viewHolder.iv_icon);
        viewHolder.tv_name.setText(goodsBean.getSpmc());
        viewHolder.tv_type.setText(goodsBean.getYjfl());
        viewHolder.tv_price.setText("￥"+goodsBean.getPrice());

        viewHolder.cb_good.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures this row's goodsBean, so the toggle changes the right
                // item, and the redraw shows the new mark.
                if(goodsBean.isCheck()){
                    goodsBean.setCheck(false);
                }else{
                    goodsBean.setCheck(true);
                }
                notifyDataSetChanged();
            }
        });

        viewHolder.iv_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddCartLisener.onAddCartClick(goodsBean);
            }
        });

        return convertView;
    }

    /**
     * Each checked item's id is followed by a comma, so checked ids 5 and 8 give "5,8,", with the
     * trailing comma left on; setLists must have been called first.
     */
    public String getCollectionIds(){
        String temps = "";
        for(int i = 0; i<lists.size();i++){
            GoodsBean goodsBean = lists.get(i);
            if(goodsBean.isCheck()){
                temps = temps+goodsBean.getCollectionid()+",";
            }
        }
        return temps;
    }

    class ViewHolder{
        public ImageView cb_good;
        public ImageView iv_icon;
        public TextView tv_type;
        public TextView tv_name;
        public TextView tv_price;
        public ImageView iv_cart;
    }

    public void setOnAddCartLisener(OnAddCartLisener onAddCartLisener){
        this.onAddCartLisener = onAddCartLisener;
    }

    public interface OnAddCartLisener{
        void onAddCartClick(GoodsBean  goodsBean);
    }
}
