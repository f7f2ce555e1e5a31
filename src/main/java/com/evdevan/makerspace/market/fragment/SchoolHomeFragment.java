/*
 * Gives BaseMarketHomeFragment the school-market values it asks for: the home endpoint, the shop
 * id from SchoolMainActivity.shopId under the key shopid, a SchoolHomeAdapter over the MarketBean
 * rows, and the search screen.
 */
package com.evdevan.makerspace.market.fragment;

import android.support.v7.widget.RecyclerView;

import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.fragment.BaseMarketHomeFragment;
import com.evdevan.makerspace.market.activity.MarketSearchActivity;
import com.evdevan.makerspace.market.activity.SchoolMainActivity;
import com.evdevan.makerspace.market.adapter.SchoolHomeAdapter;
import com.evdevan.makerspace.market.vo.MarketBean;

import java.util.ArrayList;
import java.util.Map;

/**
 * 校园超市的首页标签（SchoolMainActivity 的第一个标签），店铺是 SchoolMainActivity.shopId
 */
public class SchoolHomeFragment extends BaseMarketHomeFragment {
    /**
     * Holds the single instance that getInstance returns; nothing here resets it.
     */
    private static SchoolHomeFragment homeFragment;

    /**
     * The static field makes every call return the same fragment, created on the first call.
     */
    public static SchoolHomeFragment getInstance() {
        if (homeFragment == null) {
            homeFragment = new SchoolHomeFragment();
        }
        return homeFragment;
    }

    @Override
    protected String getHomeUrl() {
        return ApiConfig.URL_SCHOOL_HOME;
    }

    @Override
    protected void putShopParams(Map<String, String> params) {
        params.put("shopid", SchoolMainActivity.shopId);
    }

    @Override
    protected RecyclerView.Adapter createAdapter(ArrayList<MarketBean> lists) {
        // The adapter gets the list object passed in and the current activity, so the fragment
        // must be attached when this is called.
        return new SchoolHomeAdapter(getActivity(), lists);
    }

    @Override
    protected Class<?> getSearchClass() {
        return MarketSearchActivity.class;
    }
}
