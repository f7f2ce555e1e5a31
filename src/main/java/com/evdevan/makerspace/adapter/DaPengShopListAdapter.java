/*
 * Fills the shop list of the shop selection dialog: each row shows the market and shop name, the
 * address, and the distance when the shop has coordinates. The host hands a new list to setLists,
 * which redraws the list. getView reuses recycled rows through a ViewHolder stored as the row's
 * tag, and it rewrites every field on each call, so a recycled row never keeps another shop's
 * text.
 */
package com.evdevan.makerspace.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdevan.makerspace.vo.DaPengShopBean;
import com.evdevan.university.universityofmicro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择店铺对话框的店铺列表：市场（店铺）、地址和距离
 */
public class DaPengShopListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty so the list can be drawn before setLists is called.
     */
    private List<DaPengShopBean> lists = new ArrayList<>();

    public DaPengShopListAdapter(Context context) {
        this.context = context;
    }

    public void setLists(List<DaPengShopBean> lists) {
        // Keeps the caller's list itself, not a copy.
        this.lists = lists;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return lists.size();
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
        ViewHolder holder;
        if (convertView == null) {
            // Passing parent with false takes its layout params without attaching the row, because
            // the list attaches it.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dapeng_shop, parent, false);
            holder = new ViewHolder();
            holder.tv_shop_name = (TextView) convertView.findViewById(R.id.tv_shop_name);
            holder.tv_shop_place = (TextView) convertView.findViewById(R.id.tv_shop_place);
            holder.tv_shop_distance = (TextView) convertView.findViewById(R.id.tv_shop_distance);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DaPengShopBean shopBean = lists.get(position);
        // Market "A" and shop "B" show as "A（B）".
        holder.tv_shop_name.setText(shopBean.getMarket() + "（" + shopBean.getShop() + "）");
        holder.tv_shop_place.setText(shopBean.getPlace());
        // 没有定位（经纬度为0）或店铺坐标有误时不显示距离
        try {
            if (shopBean.getDlatitude() != 0 && shopBean.getDlongitude() != 0) {
                holder.tv_shop_distance.setText(String.format("%.2fkm", shopBean.getDistance() / 1000));
            } else {
                holder.tv_shop_distance.setText("");
            }
        } catch (Exception e) {
            holder.tv_shop_distance.setText("");
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView tv_shop_name;
        TextView tv_shop_place;
        TextView tv_shop_distance;
    }
}
