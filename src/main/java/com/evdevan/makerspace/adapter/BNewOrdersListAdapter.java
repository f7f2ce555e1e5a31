/*
 * Draws seller orders as rows of a YfListAdapter, with a separate holder for the empty state. Each
 * bind fills the texts from the bean's getters and from name, tel and location in its JSON. The
 * condition string picks at most one of the three action buttons. A tap on that button goes to
 * OnOrderLisener.onOrderAction together with the button's text. The checked state lives in each
 * bean's own check flag, so it stays in the data list and survives rebinding; setCheckVisible only
 * decides whether the marks are drawn.
 */
package com.evdevan.makerspace.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.freedom.yefeng.yfrecyclerview.YfListAdapter;
import com.evdevan.makerspace.activity.DeliverGoodActivity;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.vo.BGroupOrderVo;
import com.evdevan.makerspace.vo.HomeOrderInfoBean;
import com.evdevan.university.universityofmicro.R;

import java.util.ArrayList;

/**
 * Rows of the seller's order list (BNewOrdersListFragment), the seller twin of
 * CNewOrdersListAdapter. Each row offers the seller's action for its condition: cancel an unpaid
 * order, ship a paid one, confirm the pickup or receipt of a shipped one; the host fragment asks
 * and posts. In batch mode every row shows a check mark that the batch shipping reads. A tap on a
 * group-buy row opens its delivery information.
 */
public class BNewOrdersListAdapter extends YfListAdapter<HomeOrderInfoBean> {

    /**
     * Used to inflate rows and thumbnails and to start the delivery screen.
     */
    private final Context context;
    /**
     * Called on every check or action tap without a null check, so the constructor needs a
     * non-null listener.
     */
    private final OnOrderLisener lisener;
    /**
     * Shared by every row; false until setCheckVisible(true), so the marks start hidden.
     */
    private boolean checkVisible;

    public BNewOrdersListAdapter(Context context, OnOrderLisener lisener, ArrayList<HomeOrderInfoBean> data) {
        super(data);
        this.context = context;
        this.lisener = lisener;
    }

    /**
     * Shows or hides the check marks.
     */
    public void setCheckVisible(boolean checkVisible) {
        this.checkVisible = checkVisible;
        // Rebinds every row so that each one reads the new flag when it sets the check mark's
        // visibility.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        return new DataViewHoler(View.inflate(context, R.layout.item_bneworders_list, null));
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        // Inflated with no parent, like the data rows.
        return new EmptyViewHolder(View.inflate(context, R.layout.empty_view, null));
    }

    @Override
    public void onBindEmptyViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((EmptyViewHolder) holder).iv_nodata.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        final DataViewHoler viewHolder = (DataViewHoler) holder;
        // mData is YfListAdapter's data list, filled by super(data) in the constructor.
        final HomeOrderInfoBean bean = mData.get(position);
        // For example, title "A" with moldtype "B" shows "A[B]".
        viewHolder.tv_ordertype.setText(String.format("%s[%s]", bean.getOrderTitle(), bean.getMoldtype()));
        viewHolder.tv_state.setText(bean.getCondition());
        viewHolder.tv_orderno.setText("订单号：" + bean.getOrderid());
        viewHolder.tv_time.setText("下单时间：" + bean.getTime());
        viewHolder.tv_allprice.setText(String.format("￥%s", bean.getMoney()));
        viewHolder.tv_count.setText(String.format("共%s件", bean.getCount()));
        // optString gives "" for a missing key, so an order without receiver data yields empty
        // strings rather than null.
        String name = bean.getJson().optString("name");
        String tel = bean.getJson().optString("tel");
        String location = bean.getJson().optString("location");
        // The joined string is empty only when both name and tel are empty, so either one alone
        // keeps the receiver line visible.
        viewHolder.tv_receiver.setVisibility(TextUtils.isEmpty(name + tel) ? View.GONE : View.VISIBLE);
        viewHolder.tv_receiver.setText(String.format("收货人：%s %s", name, tel));
        viewHolder.tv_address.setVisibility(TextUtils.isEmpty(location) ? View.GONE : View.VISIBLE);
        viewHolder.tv_address.setText("收货地址：" + location);

        // Set on every bind so that a recycled holder follows the current mode.
        viewHolder.iv_check.setVisibility(checkVisible ? View.VISIBLE : View.GONE);
        // The image is taken from the bean rather than the holder, so a recycled row shows its own
        // order's choice.
        viewHolder.iv_check.setImageResource(bean.isCheck() ? R.mipmap.radio_enable : R.mipmap.radio_defaute);
        // Re-attached on each bind so that it captures this row's bean; it flips the flag and the
        // image in place without a full refresh, then tells the host.
        viewHolder.iv_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bean.setCheck(!bean.isCheck());
                viewHolder.iv_check.setImageResource(bean.isCheck() ? R.mipmap.radio_enable : R.mipmap.radio_defaute);
                lisener.onCheckChange();
            }
        });

        // One action per condition; "待使用" and the finished or cancelled orders have none.
        final String action;
        // Stays null for conditions that have no action; "待取货" and "待收货" share tv_receivegood but
        // get different texts.
        TextView button = null;
        if ("待付款".equals(bean.getCondition())) {
            action = "取消订单";
            button = viewHolder.tv_cancle;
        } else if ("待发货".equals(bean.getCondition())) {
            action = "发货";
            button = viewHolder.tv_sendgood;
        } else if ("待取货".equals(bean.getCondition())) {
            action = "确认取货";
            button = viewHolder.tv_receivegood;
        } else if ("待收货".equals(bean.getCondition())) {
            action = "确认收货";
            button = viewHolder.tv_receivegood;
        } else {
            // action is final and captured by the click listener, so every branch has to assign
            // it.
            action = null;
        }
        // All three buttons are hidden first so that a recycled holder does not keep a button from
        // another row's condition.
        viewHolder.tv_cancle.setVisibility(View.GONE);
        viewHolder.tv_sendgood.setVisibility(View.GONE);
        viewHolder.tv_receivegood.setVisibility(View.GONE);
        if (button != null) {
            // The text is set here because one button serves two actions.
            button.setText(action);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The host gets the literal action text and decides by it what to ask and
                    // post.
                    lisener.onOrderAction(bean, action);
                }
            });
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows whose getThird is not "团购" ignore taps on the row itself.
                if ("团购".equals(bean.getThird())) {
                    // Copies the goods name, group price, number, total money and location from
                    // the order into the bean that is passed as the "listBean" extra.
                    BGroupOrderVo.ListBean listBean = new BGroupOrderVo.ListBean();
                    listBean.setGroupname(bean.getGoodName());
                    listBean.setGroupprice(bean.getJson().optString("groupprice"));
                    listBean.setNumber(bean.getJson().optString("number"));
                    listBean.setTotal(bean.getMoney());
                    listBean.setLocation(bean.getJson().optString("location"));
                    Intent intent = new Intent(context, DeliverGoodActivity.class);
                    intent.putExtra("listBean", listBean);
                    context.startActivity(intent);
                }
            }
        });

        // Recycled holders keep the thumbnails of the row they showed before.
        viewHolder.ll_order_images.removeAllViews();
        if (!TextUtils.isEmpty(bean.getImages())) {
            // getImages is a comma-separated list of paths, and each path gets its own inflated
            // thumbnail; for example, "a.jpg,b.jpg" gives two.
            for (String image : bean.getImages().split(",")) {
                LinearLayout view = (LinearLayout) View.inflate(context, R.layout.item_order_image, null);
                ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
                // Each path is prefixed with the http scheme and loaded through the application
                // context, with the same default picture used while loading and on error.
                Glide.with(App.getAppContext()).load("http://" + image).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(iv_image);
                viewHolder.ll_order_images.addView(view);
            }
        }
    }

    /**
     * Looks up every row view once, when the holder is created.
     */
    private class DataViewHoler extends RecyclerView.ViewHolder {
        private final ImageView iv_check;
        private final TextView tv_ordertype;
        private final TextView tv_state;
        private final TextView tv_orderno;
        private final TextView tv_receiver;
        private final TextView tv_address;
        private final TextView tv_time;
        private final TextView tv_count;
        private final TextView tv_allprice;
        private final TextView tv_cancle;
        private final TextView tv_sendgood;
        private final TextView tv_receivegood;
        private final LinearLayout ll_order_images;

        DataViewHoler(View itemView) {
            super(itemView);
            iv_check = (ImageView) itemView.findViewById(R.id.iv_check);
            tv_ordertype = (TextView) itemView.findViewById(R.id.tv_ordertype);
            tv_state = (TextView) itemView.findViewById(R.id.tv_state);
            tv_orderno = (TextView) itemView.findViewById(R.id.tv_orderno);
            tv_receiver = (TextView) itemView.findViewById(R.id.tv_receiver);
            tv_address = (TextView) itemView.findViewById(R.id.tv_address);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_count = (TextView) itemView.findViewById(R.id.tv_count);
            tv_allprice = (TextView) itemView.findViewById(R.id.tv_allprice);
            tv_cancle = (TextView) itemView.findViewById(R.id.tv_cancle);
            tv_sendgood = (TextView) itemView.findViewById(R.id.tv_sendgood);
            tv_receivegood = (TextView) itemView.findViewById(R.id.tv_receivegood);
            ll_order_images = (LinearLayout) itemView.findViewById(R.id.ll_order_images);
        }
    }

    private class EmptyViewHolder extends RecyclerView.ViewHolder {
        /**
         * The no-data image, made visible each time the empty holder is bound.
         */
        private final View iv_nodata;

        EmptyViewHolder(View itemView) {
            super(itemView);
            iv_nodata = itemView.findViewById(R.id.iv_nodata);
        }
    }

    /**
     * Implemented by the host fragment.
     */
    public interface OnOrderLisener {
        /**
         * A row's check mark was tapped.
         */
        void onCheckChange();

        /**
         * A row's action button was tapped: "取消订单", "发货", "确认取货" or "确认收货".
         */
        void onOrderAction(HomeOrderInfoBean homeOrderInfoBean, String action);
    }
}
