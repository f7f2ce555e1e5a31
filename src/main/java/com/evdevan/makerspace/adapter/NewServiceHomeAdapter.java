/*
 * Each NewServiceHomeBean becomes a row chosen by its getType value: 0 gets the header layout and
 * anything else the group-list layout, so the bean list alone decides how many headers there are
 * and where they sit. Binding reads the bean's top-service list for a header and its
 * GroupOrderBean for other rows; the adapter keeps no other state.
 */
package com.evdevan.makerspace.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evdevan.makerspace.activity.GroupDetailActivity;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.vo.GroupOrderBean;
import com.evdevan.makerspace.vo.NewServiceHomeBean;
import com.evdevan.university.universityofmicro.R;

import java.util.ArrayList;

/**
 * Rows of the new-service screen (NewServiceActivity). Type 0 is the header: the top services in
 * a horizontal row of ServiceGroupAdapter cards. Type 1 is one service group buy, drawn like the
 * group-buy lists (picture, name, shop, rating, group and struck-through retail price, sold
 * count); a tap opens its GroupDetailActivity.
 */
public class NewServiceHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final ArrayList<NewServiceHomeBean> lists;

    public NewServiceHomeAdapter(Context context, ArrayList<NewServiceHomeBean> lists) {
        this.context = context;
        this.lists = lists;
    }

    @Override
    public int getItemViewType(int position) {
        // View types come straight from the data; onCreateViewHolder and onBindViewHolder both
        // test for 0, so any other type value is bound as a service row.
        return lists.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == 0) {
            return new HeaderViewHolder(inflater.inflate(R.layout.item_new_service_header, parent, false));
        }
        return new ServiceViewHolder(inflater.inflate(R.layout.item_group_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            // A fresh layout manager and ServiceGroupAdapter are set on every bind, so the header
            // always shows the current top-service list of its bean.
            headerViewHolder.rv_top_services.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            headerViewHolder.rv_top_services.setAdapter(new ServiceGroupAdapter(context, lists.get(position).getTopNewServices()));
            return;
        }
        ServiceViewHolder viewHolder = (ServiceViewHolder) holder;
        final GroupOrderBean bean = lists.get(position).getGroupOrderBean();
        Glide.with(App.getAppContext()).load("http://" + bean.getImage().split(",")[0]).dontAnimate()
                .error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(viewHolder.iv_tubiao);
        viewHolder.tv_biaoti.setText(bean.getGroupname());
        viewHolder.tv_company.setText(bean.getAbbreviation());
        // The bar only displays the score; an empty assessment shows as 0 stars.
        viewHolder.rb_xing.setIsIndicator(true);
        viewHolder.rb_xing.setRating(TextUtils.isEmpty(bean.getAssessment()) ? 0 : Float.parseFloat(bean.getAssessment()));
        viewHolder.tv_tuanjia.setText("￥" + bean.getGroupprice());
        viewHolder.tv_menjia.setText(" ￥" + bean.getRetailprice());
        // OR-ing the strike-through flag into the existing paint flags keeps the other flags, and
        // setting it again on a reused row changes nothing.
        viewHolder.tv_menjia.getPaint().setFlags(viewHolder.tv_menjia.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // An empty sold count reads as 0, giving 已售0份.
        viewHolder.tv_zuangtai.setText("已售" + (TextUtils.isEmpty(bean.getPersonnum()) ? "0" : bean.getPersonnum()) + "份");
        // The shared group-list layout carries distance and review views that this screen keeps
        // hidden.
        viewHolder.tv_juli.setVisibility(View.GONE);
        viewHolder.tv_pingjia.setVisibility(View.GONE);
        // bean is final, so the listener sends the id of the row it was bound with; each bind
        // replaces the listener.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GroupDetailActivity.class);
                intent.putExtra("orderid", bean.getId());
                context.startActivity(intent);
            }
        });
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final RecyclerView rv_top_services;

        HeaderViewHolder(View itemView) {
            super(itemView);
            rv_top_services = (RecyclerView) itemView.findViewById(R.id.rv_top_services);
        }
    }

    private class ServiceViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views of one item_group_list row, found once when the holder is created.
         */
        private final ImageView iv_tubiao;
        private final TextView tv_biaoti;
        private final TextView tv_company;
        private final RatingBar rb_xing;
        private final TextView tv_juli;
        private final TextView tv_tuanjia;
        private final TextView tv_menjia;
        private final TextView tv_zuangtai;
        private final TextView tv_pingjia;

        ServiceViewHolder(View itemView) {
            super(itemView);
            iv_tubiao = (ImageView) itemView.findViewById(R.id.iv_tubiao);
            tv_biaoti = (TextView) itemView.findViewById(R.id.tv_biaoti);
            tv_company = (TextView) itemView.findViewById(R.id.tv_company);
            rb_xing = (RatingBar) itemView.findViewById(R.id.rb_xing);
            tv_juli = (TextView) itemView.findViewById(R.id.tv_juli);
            tv_tuanjia = (TextView) itemView.findViewById(R.id.tv_tuanjia);
            tv_menjia = (TextView) itemView.findViewById(R.id.tv_menjia);
            tv_zuangtai = (TextView) itemView.findViewById(R.id.tv_zuangtai);
            tv_pingjia = (TextView) itemView.findViewById(R.id.tv_pingjia);
        }
    }
}
