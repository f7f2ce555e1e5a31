/*
 * Lists group-buy offers, each with an image, a group price, a struck-through retail price and a
 * company abbreviation. A tap opens either the login screen or the offer's detail screen. Each tap
 * first checks connectivity, showing a toast and stopping when offline. It then reads the stored
 * token through PreferenceConfig: an empty token leads to LoginAct, and any other token leads to
 * GroupDetailActivity with the offer's id. YfListAdapter holds the data as mData and takes an
 * empty-state holder from this class.
 */
package com.evdevan.makerspace.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.utils.NetworkUtils;
import com.bumptech.glide.Glide;
import com.freedom.yefeng.yfrecyclerview.YfListAdapter;
import com.freedom.yefeng.yfrecyclerview.YfSimpleViewHolder;
import com.evdevan.makerspace.activity.GroupDetailActivity;
import com.evdevan.makerspace.activity.LoginAct;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.common.PreferenceConfig;
import com.evdevan.makerspace.util.T;
import com.evdevan.makerspace.vo.GroupOrderBean;
import com.evdevan.university.universityofmicro.R;

import java.util.ArrayList;

public class ServiceGroupAdapter extends YfListAdapter<GroupOrderBean> {


    private final Context context;
    /**
     * Created once per adapter and read on each tap to get the current token.
     */
    private final PreferenceConfig preferenceConfig;

    public ServiceGroupAdapter(Context context, ArrayList<GroupOrderBean> data) {
        super(data);
        this.context = context;
        preferenceConfig=new PreferenceConfig(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goodgroup, parent, false);
        return new ViewHoler(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        // Inflated with a null root, so the layout parameters on the empty layout's root are
        // dropped.
        return new YfSimpleViewHolder(View.inflate(context, R.layout.empty_view, null));
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHoler viewHoler = (ViewHoler) holder;

        // getImage holds comma-separated paths without a scheme. Only the first entry, prefixed
        // with an http scheme, is loaded; for a/1.jpg,a/2.jpg that is a/1.jpg.
        Glide.with(App.getAppContext()).load("http://"+mData.get(position).getImage().split(",")[0]).into(viewHoler.iv_group_icon);

        // The price string is parsed as a float and shown with two decimals, so 12.5 becomes
        // ￥12.50. A non-numeric value throws NumberFormatException during binding, and
        // String.format uses the default locale's decimal separator.
        viewHoler.tv_price.setText("￥"+String.format("%.2f",Float.parseFloat(mData.get(position).getGroupprice())));

        viewHoler.tv_companyname.setText(mData.get(position).getAbbreviation());

        viewHoler.tv_retail_price.setText("￥"+String.format("%.2f",Float.parseFloat(mData.get(position).getRetailprice())));

        // OR-ing keeps the paint's existing flags while adding strike-through. Every row gets the
        // flag, so recycled rows need no clearing.
        viewHoler.tv_retail_price.getPaint().setFlags(viewHoler.tv_retail_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);



        // position is captured at bind time, so the tap opens the offer at that index in mData.
        viewHoler.rr_first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkNet()){
                    // isLogin is true when the stored token is empty, so this branch sends users
                    // without a token to LoginAct.
                    if (isLogin()) {
                        Intent intent = new Intent(context, LoginAct.class);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, GroupDetailActivity.class);
                        // The detail screen receives the offer's id under the key orderid.
                        intent.putExtra("orderid", mData.get(position).getId());
                        context.startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * When offline, shows the network-unavailable toast through the application context and
     * returns false.
     */
    private boolean checkNet() {
        if (NetworkUtils.isConnected()) {
            return true;
        } else {
            T.showShort(App.context, context.getString(R.string.net_not_use));
            return false;
        }
    }

    /**
     * Returns true only when the saved token equals the empty string.
     */
    public boolean isLogin(){
        String  token=preferenceConfig.getToken();
        return  "".equals(token);

    }

    /**
     * Holds the row's views, so each bind only sets values and the click target.
     */
    private class ViewHoler extends RecyclerView.ViewHolder {
        private final ImageView iv_group_icon;
        private final TextView tv_price;
        private final TextView tv_companyname;
        private final TextView tv_retail_price;
        private final RelativeLayout rr_first;

        public ViewHoler(View itemView) {
            super(itemView);
            iv_group_icon=(ImageView)itemView.findViewById(R.id.iv_group_icon);
            tv_price=(TextView)itemView.findViewById(R.id.tv_price);
            tv_companyname=(TextView)itemView.findViewById(R.id.tv_companyname);
            tv_retail_price=(TextView)itemView.findViewById(R.id.tv_retail_price);
            rr_first=(RelativeLayout)itemView.findViewById(R.id.rr_first);
        }
    }



}
