/*
 * Shows shipping details for one group order, taken from the Parcelable "listBean" extra read in
 * initIntent. initView fills name, unit price, quantity, address and total from that object, so
 * initIntent must have run before initView, or listBean is still null there.
 */
package com.evdevan.makerspace.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.vo.BGroupOrderVo;
import com.evdevan.university.universityofmicro.R;

/**
 * 发货信息
 */

public class DeliverGoodActivity extends BaseActivity {

    /**
     * Set only by initIntent and read only in initView; it is never written anywhere else.
     */
    private BGroupOrderVo.ListBean listBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deliver_good);
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("发货信息");
        TextView tv_good_name = (TextView) findViewById(R.id.tv_good_name);
        TextView tv_money = (TextView) findViewById(R.id.tv_money);
        TextView tv_num = (TextView) findViewById(R.id.tv_num);
        TextView tv_address = (TextView) findViewById(R.id.tv_address);
        TextView tv_all_price = (TextView) findViewById(R.id.tv_all_price);
        tv_num.setText(listBean.getNumber());
        // Only the total is prefixed with the ￥ sign; the unit price is shown as the server
        // string.
        tv_all_price.setText("￥" + listBean.getTotal());
        tv_money.setText(listBean.getGroupprice());
        tv_good_name.setText(listBean.getGroupname());
        tv_address.setText(listBean.getLocation());
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {

    }

    @Override
    protected void initIntent() {
        listBean = getIntent().getParcelableExtra("listBean");
    }
}
