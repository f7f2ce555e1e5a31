package com.evdevan.makerspace.activity;

import com.evdevan.makerspace.common.ApiConfig;

/**
 * The school market's orders list (MY_MARKET_ORDERS, rows open BScanFreeOrderDetail), the twin of
 * DaPengMyMarketOrderActivity.
 */
public class MyMarketOrderActivity extends DaPengMyMarketOrderActivity {

    @Override
    protected String listUrl() {
        return ApiConfig.MY_MARKET_ORDERS;
    }

    @Override
    protected Class<?> detailScreen() {
        return BScanFreeOrderDetail.class;
    }
}
