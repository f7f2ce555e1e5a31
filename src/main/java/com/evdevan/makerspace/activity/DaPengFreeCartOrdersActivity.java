/*
 * Shows the free-purchase orders as four tabs, each a DaPengFreeOrderFragment, paged by a
 * ViewPager linked to a TabLayout. Titles and fragments are kept in two parallel lists, so index i
 * of one belongs to index i of the other in OrderFragmentAdapter. The "type" intent extra chooses
 * the tab shown first.
 */
package com.evdevan.makerspace.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.evdevan.makerspace.adapter.OrderFragmentAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.fragment.DaPengFreeOrderFragment;
import com.evdevan.university.universityofmicro.R;

import java.util.ArrayList;

public class DaPengFreeCartOrdersActivity extends BaseActivity {

    private TabLayout tl_market_order;
    private ViewPager vp_market_order;
    private ArrayList<String> titleList = new ArrayList<>();
    private ArrayList<Fragment> fragments = new ArrayList<>();

    /**
     * Stays -1 when the extra is missing; only the values 0 to 3 change the starting tab.
     */
    private int type = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freecart_orders);
    }

    @Override
    protected void initIntent() {
        type = getIntent().getIntExtra("type", -1);
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("自由购订单");
        tl_market_order = (TabLayout) findViewById(R.id.tl_market_order);
        vp_market_order = (ViewPager) findViewById(R.id.vp_market_order);
        titleList.add("全部");
        titleList.add("待付款");
        titleList.add("待评价");
        titleList.add("已取消");
        // The fragment arguments are 0, 1, 3 and 4, not the tab positions; for example, tab 2
        // "待评价" gets argument 3.
        fragments.add(orderFragment(0));
        fragments.add(orderFragment(1));
        fragments.add(orderFragment(3));
        fragments.add(orderFragment(4));
        OrderFragmentAdapter orderFragmentAdapter = new OrderFragmentAdapter(getSupportFragmentManager(), titleList, fragments);
        vp_market_order.setAdapter(orderFragmentAdapter);
        tl_market_order.setupWithViewPager(vp_market_order);
        // type is used as a tab position, so type 2 opens tab 2, whose fragment received argument
        // 3; any other value leaves the ViewPager on its first tab.
        if (type == 0) {
            vp_market_order.setCurrentItem(0);
        } else if (type == 1) {
            vp_market_order.setCurrentItem(1);
        } else if (type == 2) {
            vp_market_order.setCurrentItem(2);
        } else if (type == 3) {
            vp_market_order.setCurrentItem(3);
        }
    }

    /** The fragment of one tab, given the list type; the school market's orders override it. */
    protected Fragment orderFragment(int listType) {
        return DaPengFreeOrderFragment.newInstance(listType);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {

    }
}
