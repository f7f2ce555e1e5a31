/*
 * Shows GroupOrderBean entries as group rows with picture, name, group price, struck-through
 * retail price, star rating, sold count and abbreviation, on top of YfListAdapter with empty and
 * loading rows. Which extra views appear depends on the client state string in PreferenceConfig,
 * which is read on each bind. Tapping a row opens GroupDetailActivity with the item id. The extra
 * label shown in state "2" opens the same screen for a result through GroupListAct, so that path
 * needs the adapter's context to be a GroupListAct.
 */
package com.evdevan.makerspace.adapter;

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
import com.evdevan.makerspace.activity.GroupListAct;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.common.PreferenceConfig;
import com.evdevan.makerspace.vo.GroupOrderBean;
import com.evdevan.university.universityofmicro.R;

import java.util.ArrayList;

public class ThirdGroupAdapter extends YfListAdapter<GroupOrderBean> {

    /**
     * Used to build intents and start GroupDetailActivity from row clicks.
     */
    private Context context;
    private PreferenceConfig preferencesConfig;

    public ThirdGroupAdapter(Context context, ArrayList<GroupOrderBean> data) {
        super(data);
        this.context = context;
        // Created once here from the given context, then read on every bind for the client state.
        preferencesConfig = new PreferenceConfig(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        return new YfSimpleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_view, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateLoadingViewHolder(ViewGroup parent) {
        return new YfSimpleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading, parent, false));
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, final int position) {
        holder.itemView.setTag(mData.get(position));
        final GroupOrderBean listBean = mData.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.tv_biaoti.setText(mData.get(position).getGroupname());
        viewHolder.rb_xing.setIsIndicator(true);  //设置Rating不能更改
        String[] split = mData.get(position).getImage().split(",");
        Glide.with(App.getAppContext()).load("http://" + split[0]).dontAnimate().error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(viewHolder.iv_tubiao);
        viewHolder.tv_tuanjia.setText("￥" + mData.get(position).getGroupprice());
        viewHolder.tv_menjia.setText(" ￥" + mData.get(position).getRetailprice());
        // ORing in the strike-through flag keeps the paint's other flags, and repeating it on a
        // recycled row changes nothing.
        viewHolder.tv_menjia.getPaint().setFlags(viewHolder.tv_menjia.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // A null or empty assessment shows no stars; any other value must be a numeric string.
        viewHolder.rb_xing.setRating(TextUtils.isEmpty(mData.get(position).getAssessment()) ? 0f : Float.parseFloat(mData.get(position).getAssessment()));
        // Both visibility branches are set explicitly because rows are recycled, and a row first
        // bound under one state must not keep the other state's visibility. State "1" shows
        // tv_juli, which gets no text here.
        if ("1".equals(preferencesConfig.getClientState())) {
            viewHolder.tv_juli.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_juli.setVisibility(View.GONE);
        }

        // tv_pingjia is shown with a fixed label only in state "2". Its click listener below is
        // set whatever its visibility.
        if ("2".equals(preferencesConfig.getClientState())) {
            viewHolder.tv_pingjia.setText("团购详情");
            viewHolder.tv_pingjia.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_pingjia.setVisibility(View.GONE);
        }
        // An empty or null sold count shows as zero. For example, "12" shows the sold text with
        // 12, and null shows it with 0.
        if (!TextUtils.isEmpty(listBean.getPersonnum())) {
            viewHolder.tv_zuangtai.setText("已售" + listBean.getPersonnum() + "份");
        } else {
            viewHolder.tv_zuangtai.setText("已售0份");
        }


        // When clicked, this reads the id through the bound position and starts the detail screen
        // with request code 1, so the result returns to GroupListAct's onActivityResult.
        viewHolder.tv_pingjia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, GroupDetailActivity.class);
                intent.putExtra("orderid", mData.get(position).getId());
                ((GroupListAct) context).startActivityForResult(intent, 1);
            }
        });

        viewHolder.tv_company.setText(listBean.getAbbreviation());

        // Uses the bean captured at bind time and starts the detail screen without asking for a
        // result, so a plain row tap needs only a Context.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, GroupDetailActivity.class);
                intent.putExtra("orderid", listBean.getId());
                context.startActivity(intent);
            }
        });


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
        private final TextView tv_company;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_tubiao = (ImageView) itemView.findViewById(R.id.iv_tubiao);
            tv_biaoti = (TextView) itemView.findViewById(R.id.tv_biaoti);
            rb_xing = (RatingBar) itemView.findViewById(R.id.rb_xing);
            tv_juli = (TextView) itemView.findViewById(R.id.tv_juli);
            tv_tuanjia = (TextView) itemView.findViewById(R.id.tv_tuanjia);
            tv_pingjia = (TextView) itemView.findViewById(R.id.tv_pingjia);
            tv_zuangtai = (TextView) itemView.findViewById(R.id.tv_zuangtai);
            tv_menjia = itemView.findViewById(R.id.tv_menjia);
            tv_company = itemView.findViewById(R.id.tv_company);
        }
    }
}
