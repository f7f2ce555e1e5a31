package com.evdevan.makerspace.market.fragment;

import com.evdevan.makerspace.activity.DaPengFreeOrderDetailActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.market.activity.MarketEvaluateActivity;

/**
 * 自由购订单中一件商品的评价。校园超市（FreeOrderDetailActivity）和大鹏（DaPengFreeOrderDetailActivity）
 * 的自由购订单详情都打开它，评价接口只有 FREE_ORDER_EVALUATE 一个
 */
public class FreeEvaluateActivity extends MarketEvaluateActivity {

    @Override
    protected String getEvaluateUrl() {
        return ApiConfig.FREE_ORDER_EVALUATE;
    }

    /**
     * Closes whichever free-order detail screen is open, so the order's old state is not shown again.
     */
    @Override
    protected void finishOrderDetail() {
        if (FreeOrderDetailActivity.activity != null) {
            FreeOrderDetailActivity.activity.finish();
        }
        if (DaPengFreeOrderDetailActivity.activity != null) {
            DaPengFreeOrderDetailActivity.activity.finish();
        }
    }

    @Override
    protected boolean showsFailure() {
        return true;
    }
}
