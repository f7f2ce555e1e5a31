/*
 * Plugs the 大鹏市集 order into the shared market evaluate screen: reviews go to
 * DAPENG_MARKET_ORDER_EVALUATE, and the detail screen is closed afterwards through its static
 * reference.
 */
package com.evdevan.makerspace.activity;

import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.market.activity.MarketEvaluateActivity;

/**
 * 大鹏市集零售订单的商品评价（DaPengMarketOrderDetailActivity 的"待评价"商品行打开）
 */
public class DaPengMarketEvaluateActivity extends MarketEvaluateActivity {

    @Override
    protected String getEvaluateUrl() {
        return ApiConfig.DAPENG_MARKET_ORDER_EVALUATE;
    }

    @Override
    protected void finishOrderDetail() {
        // The detail screen may already be destroyed, so its static reference is checked before
        // finishing it.
        if (DaPengMarketOrderDetailActivity.activity != null) {
            DaPengMarketOrderDetailActivity.activity.finish();
        }
    }

    @Override
    protected boolean showsFailure() {
        return true;
    }
}
