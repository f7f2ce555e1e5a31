/*
 * Binds wallet record rows under one header view that scrolls with them, and shows an empty layout
 * when there are no records. A record with a bank name is drawn as a withdrawal, with the card
 * tail, a negative amount and a processing state. Any other record is drawn as a balance change,
 * with type and note, a signed amount and the balance after it. The header holder wraps the view
 * stored by setHeaderView, so only that one view instance is ever used as the header.
 */
package com.evdevan.makerspace.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.freedom.yefeng.yfrecyclerview.YfListAdapter;
import com.freedom.yefeng.yfrecyclerview.YfSimpleViewHolder;
import com.evdevan.makerspace.vo.MoneyRecordBean;
import com.evdevan.university.universityofmicro.R;

import java.util.ArrayList;

/**
 * The wallet records of MyMoneyActivity (withdrawals) and MyGoldIngotAct (balance changes), under
 * the screen's own header view (balance and menu), which scrolls with the list.
 */
public class MoneyRecordAdapter extends YfListAdapter<MoneyRecordBean> {
    private View headerView;

    public MoneyRecordAdapter(ArrayList<MoneyRecordBean> data) {
        super(data);
    }

    /**
     * The one header row, shown above the records.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        // Full width and wrapped height make the header span the list's width and take its
        // content's height.
        headerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addHeader(headerView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // Returns the stored view itself rather than inflating one, so it serves as the single
        // header.
        return new YfSimpleViewHolder(headerView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_money_record, parent, false);
        return new DataViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_view, parent, false);
        return new YfSimpleViewHolder(view);
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        MoneyRecordBean bean = mData.get(position);
        DataViewHolder viewHolder = (DataViewHolder) holder;
        viewHolder.tv_time.setText(bean.getTime());
        // A non-empty bank name marks a withdrawal; records without one are balance changes.
        if (!TextUtils.isEmpty(bean.getBank())) {
            //提现记录
            String cardno = bean.getCardno() == null ? "" : bean.getCardno();
            // Only the last four digits show: "6222001234567890" becomes "7890". A number of four
            // or fewer digits shows whole, and null shows nothing.
            if (cardno.length() > 4) {
                cardno = cardno.substring(cardno.length() - 4);
            }
            viewHolder.tv_title.setText(String.format("提现到%s（尾号%s）", bean.getBank(), cardno));
            viewHolder.tv_money.setText(String.format("-￥%s", bean.getMoney()));
            // State "1" reads as processing; every other value reads as received.
            viewHolder.tv_balance.setText("1".equals(bean.getState()) ? "处理中" : "已到账");
        } else {
            //余额收支
            String title = bean.getType();
            if (!TextUtils.isEmpty(bean.getBz())) {
                // A note is appended after a space: type "T" with note "N" gives "T N".
                title = title + " " + bean.getBz();
            }
            viewHolder.tv_title.setText(title);
            String money = bean.getMoney() == null ? "" : bean.getMoney();
            // The sign picks the prefix: "-12.5" shows "-￥12.5" and "12.5" shows "+￥12.5"; a null
            // amount shows "+￥".
            if (money.startsWith("-")) {
                viewHolder.tv_money.setText(String.format("-￥%s", money.substring(1)));
            } else {
                viewHolder.tv_money.setText(String.format("+￥%s", money));
            }
            viewHolder.tv_balance.setText(String.format("余额：￥%s", bean.getBalance()));
        }
    }

    private class DataViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_title;
        private TextView tv_time;
        private TextView tv_money;
        private TextView tv_balance;

        DataViewHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_money = (TextView) itemView.findViewById(R.id.tv_money);
            tv_balance = (TextView) itemView.findViewById(R.id.tv_balance);
        }
    }
}
