/*
 * Points MarketEvaluateActivity at the third-party order evaluation endpoint, returns true from
 * showsFailure, and closes the third-party order detail screen through its static reference when
 * that reference is set.
 */
package com.evdevan.makerspace.activity;

import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.market.activity.MarketEvaluateActivity;

/**
 * 第三方店铺零售订单的商品评价（ThirdMarketOrderDetailActivity 的"待评价"商品行打开）
 */
public class ThirdMarketEvaluateActivity extends MarketEvaluateActivity {

    @Override
    protected String getEvaluateUrl() {
        return ApiConfig.THIRD_MARKET_ORDER_EVALUATE;
    }

    @Override
    protected void finishOrderDetail() {
        if (ThirdMarketOrderDetailActivity.activity != null) {
            ThirdMarketOrderDetailActivity.activity.finish();
        }
    }

    @Override
    protected boolean showsFailure() {
        return true;
    }
}
