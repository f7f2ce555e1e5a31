/*
 * Binds group-buy rows for a RecyclerView from the base adapter's mData list and supplies plain
 * holders for its empty and loading states. Each bound row carries its ListBean as the item view's
 * tag, which is how the host's item click listener finds the tapped group-buy. The saved client
 * state decides on each bind whether the distance label shows (state "1") and whether a merchant
 * detail button shows (state "2"). That button opens GroupDetailActivity for a result on the host
 * Activity.
 */
package com.evdevan.makerspace.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.freedom.yefeng.yfrecyclerview.YfListAdapter;
import com.freedom.yefeng.yfrecyclerview.YfSimpleViewHolder;
import com.evdevan.makerspace.activity.GroupDetailActivity;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.common.PreferenceConfig;
import com.evdevan.makerspace.vo.GroupListVo;
import com.evdevan.university.universityofmicro.R;

import java.util.ArrayList;

/**
 * Rows of the group-buy lists (GroupListAct, GroupListSearchActivity). A row tap goes to the
 * host's item click listener, which receives the row's ListBean.
 */
public class GroupListAdapter extends YfListAdapter<GroupListVo.ListBean> {

    private Context context;
    /**
     * Read on every bind, so a changed client state shows on the next rebound rows.
     */
    private PreferenceConfig preferencesConfig;

    /**
     * context must be an Activity: in the merchant view the detail button starts the detail screen
     * for a result.
     */
    public GroupListAdapter(Context context, ArrayList<GroupListVo.ListBean> data) {
        // The base adapter keeps this list as mData, from which rows are bound by position.
        super(data);
        this.context = context;
        preferencesConfig = new PreferenceConfig(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        // Inflated against the parent without attaching, so the row gets RecyclerView layout
        // params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        // The empty and loading layouts are static and need no binding.
        return new YfSimpleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_view, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateLoadingViewHolder(ViewGroup parent) {
        return new YfSimpleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading, parent, false));
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        final GroupListVo.ListBean listBean = mData.get(position);
        // The host's click listener reads this tag back to get the row's ListBean.
        holder.itemView.setTag(listBean);
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.tv_biaoti.setText(listBean.getGroupname());
        viewHolder.rb_xing.setIsIndicator(true);  //设置Rating不能更改
        // The image field holds a comma-separated list; only the first entry is shown.
        String[] split = listBean.getImage().split(",");
        Glide.with(App.getAppContext()).load("http://" + split[0]).dontAnimate().error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(viewHolder.iv_tubiao);
        viewHolder.tv_tuanjia.setText("￥" + listBean.getGroupprice());
        viewHolder.tv_menjia.setText(" ￥" + listBean.getRetailprice());
        // OR-ing keeps the paint's other flags while adding the strike-through on the retail
        // price.
        viewHolder.tv_menjia.getPaint().setFlags(viewHolder.tv_menjia.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // An empty or null assessment shows zero stars; otherwise it must be numeric text such as
        // "3.5".
        viewHolder.rb_xing.setRating(TextUtils.isEmpty(listBean.getAssessment()) ? 0f : Float.parseFloat(listBean.getAssessment()));
        viewHolder.tv_company.setText(listBean.getAbbreviation());
        // A missing sold count shows as zero sold.
        if (!TextUtils.isEmpty(listBean.getPersonnum())) {
            viewHolder.tv_zuangtai.setText("已售" + listBean.getPersonnum() + "份");
        } else {
            viewHolder.tv_zuangtai.setText("已售0份");
        }
        // Both branches set visibility, so a recycled row never keeps the previous row's state.
        if ("1".equals(preferencesConfig.getClientState())) {
            viewHolder.tv_juli.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_juli.setVisibility(View.GONE);
        }
        // Merchants (client state "2") get a detail button on each of their group-buys.
        if ("2".equals(preferencesConfig.getClientState())) {
            viewHolder.tv_pingjia.setText("团购详情");
            viewHolder.tv_pingjia.setVisibility(View.VISIBLE);
            // The listener is replaced on each bind, so it always opens the group-buy now bound to
            // this row.
            viewHolder.tv_pingjia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, GroupDetailActivity.class);
                    // The group-buy id goes as the extra "orderid", and the result returns to the
                    // host Activity under request code 1.
                    intent.putExtra("orderid", listBean.getId());
                    ((Activity) context).startActivityForResult(intent, 1);
                }
            });
        } else {
            viewHolder.tv_pingjia.setVisibility(View.GONE);
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_tubiao;
        private TextView tv_biaoti;
        private RatingBar rb_xing;
        private TextView tv_juli;
        private TextView tv_tuanjia;
        private TextView tv_pingjia;
        private TextView tv_zuangtai;
        private TextView tv_menjia;
        private TextView tv_company;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_tubiao = (ImageView) itemView.findViewById(R.id.iv_tubiao);
            tv_biaoti = (TextView) itemView.findViewById(R.id.tv_biaoti);
            rb_xing = (RatingBar) itemView.findViewById(R.id.rb_xing);
            tv_juli = (TextView) itemView.findViewById(R.id.tv_juli);
            tv_tuanjia = (TextView) itemView.findViewById(R.id.tv_tuanjia);
            tv_pingjia = (TextView) itemView.findViewById(R.id.tv_pingjia);
            tv_zuangtai = (TextView) itemView.findViewById(R.id.tv_zuangtai);
            tv_menjia = (TextView) itemView.findViewById(R.id.tv_menjia);
            tv_company = (TextView) itemView.findViewById(R.id.tv_company);
        }
    }
}
