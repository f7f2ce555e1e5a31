/*
 * Gives BaseCarAdapter the school market's cart-count and cart-delete endpoints, plus a refresh
 * hook that asks the live market screen to reload its cart.
 */
package com.evdevan.makerspace.market.adapter;

import android.content.Context;

import com.evdevan.makerspace.adapter.BaseCarAdapter;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.market.activity.SchoolMainActivity;

/**
 * 校园超市的购物车（SchoolCarFragment），列表是 SchoolMainActivity.lists
 */
public class SchoolCarAdapter extends BaseCarAdapter {

    public SchoolCarAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getNumUrl() {
        return ApiConfig.URL_SCHOOL_CAR_NUM;
    }

    @Override
    protected String getDeleteUrl() {
        return ApiConfig.URL_SCHOOL_CAR_DELETE;
    }

    /**
     * The market reloads its cart, which redraws the badge and (through "cartchange") the cart tab.
     */
    @Override
    protected void refreshCart() {
        // Does nothing when the market screen is not alive; the adapter keeps no reference of its
        // own to that screen.
        if (SchoolMainActivity.activity != null) {
            SchoolMainActivity.activity.getCartList();
        }
    }
}
