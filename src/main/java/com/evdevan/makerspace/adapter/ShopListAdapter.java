/*
 * Each MicroShopBean row shows a name, self-operated badge, score, main business and logo, plus
 * the straight-line distance to the shop once the screen passes a position through setLocation.
 * Fields that fail to parse fall back to defaults so the row still binds: a bad score shows 0
 * stars and a bad coordinate blanks the distance. A tap opens the shop's ThirdShopMainActivity
 * only when the shop is open; otherwise it shows a paused notice.
 */
package com.evdevan.makerspace.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bumptech.glide.Glide;
import com.freedom.yefeng.yfrecyclerview.YfListAdapter;
import com.freedom.yefeng.yfrecyclerview.YfSimpleViewHolder;
import com.evdevan.makerspace.activity.ThirdShopMainActivity;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.util.T;
import com.evdevan.makerspace.vo.MicroShopBean;
import com.evdevan.university.universityofmicro.R;

import java.util.ArrayList;

/**
 * 店铺列表（SearchShopActivity、ShopListAct）：图标、名称、评分、距离、主营，点击进入店铺
 */
public class ShopListAdapter extends YfListAdapter<MicroShopBean> {
    private Context context;
    /**
     * Both start at 0, so distances stay hidden until setLocation is called with a real position.
     */
    private double longitude;
    private double latitude;

    public ShopListAdapter(Context context, ArrayList<MicroShopBean> data) {
        super(data);
        this.context = context;
    }

    /**
     * 当前位置，经度在前；为0时不显示距离
     */
    public void setLocation(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
        // Redraws all rows so the distances appear or change at once.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_micro_shop, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        // Empty data uses layout_empty through the library's simple holder.
        return new YfSimpleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_empty, parent, false));
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MicroShopBean microShopBean = mData.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.tv_shop_name.setText(microShopBean.getAbbreviation());
        try {
            // position2 为纬度，position1 为经度
            if (latitude != 0 && longitude != 0 && !TextUtils.isEmpty(microShopBean.getPosition2()) && !TextUtils.isEmpty(microShopBean.getPosition1())) {
                // LatLng takes latitude first, so the shop's position2 goes first and the current
                // position is rebuilt as (latitude, longitude).
                double distance = DistanceUtil.getDistance(new LatLng(Double.parseDouble(microShopBean.getPosition2()), Double.parseDouble(microShopBean.getPosition1())), new LatLng(latitude, longitude));
                // DistanceUtil returns meters, so 1534.7 m shows as 1.53km.
                viewHolder.tv_diatance.setText(String.format("%.2f", distance / 1000) + "km");
                viewHolder.tv_diatance.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tv_diatance.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // A coordinate that does not parse as a number ends up here.
            viewHolder.tv_diatance.setText("");
            e.printStackTrace();
        }
        // Selfsupport "1" shows the badge; any other value hides it, which also clears a badge
        // left on a recycled row.
        viewHolder.iv_selfshop.setVisibility("1".equals(microShopBean.getSelfsupport()) ? View.VISIBLE : View.GONE);
        try {
            // A null or non-numeric score throws and falls back to 0 stars.
            viewHolder.sb_bar.setRating(Float.parseFloat(microShopBean.getScore()));
        } catch (Exception e) {
            viewHolder.sb_bar.setRating(0);
            e.printStackTrace();
        }
        viewHolder.tv_bussnessrange.setText("主营业务:" + microShopBean.getMainbusiness());
        // The logo path has no scheme, and the application context keeps the load independent of
        // the screen.
        Glide.with(App.getAppContext()).load("http://" + microShopBean.getDpsy()).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(viewHolder.iv_shop_icon);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only ifopen "1" opens the shop; other values, including null, show the paused
                // toast.
                if ("1".equals(microShopBean.getIfopen())) {//开通
                    Intent intent = new Intent(context, ThirdShopMainActivity.class);
                    // The shop screen receives the id, place, name, store info and category from
                    // this bean.
                    intent.putExtra("microshopid", microShopBean.getId());
                    intent.putExtra("place", microShopBean.getPlace());
                    intent.putExtra("shopName", microShopBean.getAbbreviation());
                    intent.putExtra("wstoreinfo", microShopBean.getWstoreinfo());
                    intent.putExtra("wstorecategory", microShopBean.getWstorecategory());
                    context.startActivity(intent);
                } else {
                    T.show(context, "该店铺已经暂停营业", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_shop_icon;
        ImageView iv_selfshop;//自营
        TextView tv_shop_name;
        RatingBar sb_bar;
        TextView tv_diatance;
        TextView tv_bussnessrange;

        ViewHolder(View itemView) {
            super(itemView);
            iv_shop_icon = (ImageView) itemView.findViewById(R.id.iv_shop_icon);
            iv_selfshop = (ImageView) itemView.findViewById(R.id.tv_selfshop);
            tv_shop_name = (TextView) itemView.findViewById(R.id.tv_shop_name);
            sb_bar = (RatingBar) itemView.findViewById(R.id.sb_bar);
            tv_diatance = (TextView) itemView.findViewById(R.id.tv_diatance);
            tv_bussnessrange = (TextView) itemView.findViewById(R.id.tv_bussnessrange);
        }
    }
}
