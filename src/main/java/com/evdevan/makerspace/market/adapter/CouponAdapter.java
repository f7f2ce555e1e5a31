/*
 * Adapter for a coupon list. setLists swaps in a new list and redraws, and getView fills one
 * recycled row per coupon through a ViewHolder cached in the view's tag. Each row shows the
 * amount, the minimum spend, the name and the expiry, and the coupon's state decides both the
 * state text and the colour of the amount block.
 */
package com.evdevan.makerspace.market.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevan.makerspace.market.vo.SchoolCouponBean;
import com.evdevan.university.universityofmicro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的优惠券（CouponListActivity）：金额、使用条件、名称、有效期；不能用的券显示成灰色
 */
public class CouponAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty, so getCount is 0 until the first setLists.
     */
    private List<SchoolCouponBean> lists = new ArrayList<>();

    public CouponAdapter(Context context) {
        this.context = context;
    }

    public void setLists(List<SchoolCouponBean> lists) {
        // Keeps the caller's list object itself, and the list must not be null because getCount
        // calls size on it.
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
        // The holder is built once per inflated row and stored as the view's tag, so recycled rows
        // skip the findViewById lookups.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_coupon, null);
            holder = new ViewHolder();
            holder.ll_money = (LinearLayout) convertView.findViewById(R.id.ll_money);
            holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            holder.tv_condition = (TextView) convertView.findViewById(R.id.tv_condition);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_endtime = (TextView) convertView.findViewById(R.id.tv_endtime);
            holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SchoolCouponBean bean = lists.get(position);
        // Values are inserted as given: for example, money "5" and condition "50" read "￥5" and
        // "满50元可用".
        holder.tv_money.setText(String.format("￥%s", bean.getMoney()));
        holder.tv_condition.setText(String.format("满%s元可用", bean.getCondition()));
        holder.tv_name.setText(bean.getName());
        holder.tv_endtime.setText(String.format("有效期至%s", bean.getEndtime()));
        // Only the state "1" counts as usable; any other value, null included, gets the grey 不可用
        // look. Both branches set text and colour, so a recycled row never keeps the other state's
        // look.
        if ("1".equals(bean.getState())) {
            holder.tv_state.setText("可使用");
            holder.ll_money.setBackgroundColor(context.getResources().getColor(R.color.theme_color));
        } else {
            holder.tv_state.setText("不可用");
            holder.ll_money.setBackgroundColor(context.getResources().getColor(R.color.grey_ccc));
        }
        return convertView;
    }

    private static class ViewHolder {
        LinearLayout ll_money;
        TextView tv_money;
        TextView tv_condition;
        TextView tv_name;
        TextView tv_endtime;
        TextView tv_state;
    }
}
