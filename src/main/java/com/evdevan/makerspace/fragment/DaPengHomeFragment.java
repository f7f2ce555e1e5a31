/*
 * Binds the shared market home tab to one DaPeng market shop, supplying the home URL, the shop id
 * given to getInstance, a DaPengHomeAdapter over the base class's row list, and the DaPeng search
 * page.
 */
package com.evdevan.makerspace.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.evdevan.makerspace.activity.DaPengMarketSearchActivity;
import com.evdevan.makerspace.adapter.DaPengHomeAdapter;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.market.vo.MarketBean;

import java.util.ArrayList;
import java.util.Map;

/**
 * 大鹏市集的首页标签（DapengMarketActivity 的第一个标签），店铺 id 由 getInstance 传入
 */
public class DaPengHomeFragment extends BaseMarketHomeFragment {

    /**
     * Stores the shop id under "shopid", the key putShopParams reads back; a fragment built any
     * other way has no arguments to read.
     */
    public static DaPengHomeFragment getInstance(String shopId) {
        DaPengHomeFragment fragment = new DaPengHomeFragment();
        Bundle args = new Bundle();
        args.putString("shopid", shopId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getHomeUrl() {
        return ApiConfig.URL_DAPENG_HOME;
    }

    @Override
    protected void putShopParams(Map<String, String> params) {
        // Read each time a home request is built, on the I/O thread.
        params.put("shopid", getArguments().getString("shopid"));
    }

    @Override
    protected RecyclerView.Adapter createAdapter(ArrayList<MarketBean> lists) {
        return new DaPengHomeAdapter(getActivity(), lists);
    }

    @Override
    protected Class<?> getSearchClass() {
        return DaPengMarketSearchActivity.class;
    }
}
