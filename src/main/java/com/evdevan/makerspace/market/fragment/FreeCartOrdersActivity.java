/*
 * Shows the school market's free-purchase orders as four tabs, each a FreeOrderFragment, paged by
 * a ViewPager linked to a TabLayout (the school twin of DaPengFreeCartOrdersActivity). Its
 * starters (QrCodeFragment, FreeCartQrCodeActivity) send no extras.
 */
package com.evdevan.makerspace.market.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.evdevan.makerspace.adapter.OrderFragmentAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.university.universityofmicro.R;

import java.util.ArrayList;

public class FreeCartOrdersActivity extends BaseActivity {

    private ArrayList<String> titleList = new ArrayList<>();
    private ArrayList<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freecart_orders);
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("自由购订单");
        TabLayout tl_market_order = (TabLayout) findViewById(R.id.tl_market_order);
        ViewPager vp_market_order = (ViewPager) findViewById(R.id.vp_market_order);
        titleList.add("全部");
        titleList.add("待付款");
        titleList.add("待评价");
        titleList.add("已取消");
        // The fragment arguments are the list types 0, 1, 3 and 4, not the tab positions.
        fragments.add(FreeOrderFragment.newInstance(0));
        fragments.add(FreeOrderFragment.newInstance(1));
        fragments.add(FreeOrderFragment.newInstance(3));
        fragments.add(FreeOrderFragment.newInstance(4));
        OrderFragmentAdapter orderFragmentAdapter = new OrderFragmentAdapter(getSupportFragmentManager(), titleList, fragments);
        vp_market_order.setAdapter(orderFragmentAdapter);
        tl_market_order.setupWithViewPager(vp_market_order);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {

    }
}
