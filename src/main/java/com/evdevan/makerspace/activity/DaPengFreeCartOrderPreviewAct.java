/*
 * Supplies the DaPeng market's order endpoint, shop, payment type and prefix to the shared
 * free-cart order preview. It also keeps the live instance in a static field so other screens can
 * reach it.
 */
package com.evdevan.makerspace.activity;

import android.os.Bundle;

import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.CommonString;

/**
 * 大鹏自由购的订单确认（DaPengFreeCartActivity 去结算打开）
 */
public class DaPengFreeCartOrderPreviewAct extends BaseFreeCartOrderPreviewAct {

    /**
     * The cashier closes it after a "dpmarket" payment.
     */
    public static DaPengFreeCartOrderPreviewAct activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set on every creation, so the newest instance wins.
        activity = this;
    }

    @Override
    protected void onDestroy() {
        // Only the instance still referenced clears the field, so destroying an older screen does
        // not drop a newer one.
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    @Override
    protected String getCreateOrderUrl() {
        return ApiConfig.DAPENG_FREE_CREATE_ORDERID;
    }

    @Override
    protected String getShopId() {
        // Read from the market's static fields each time it is asked for.
        return DapengMarketActivity.shopId;
    }

    @Override
    protected String getShopName() {
        return DapengMarketActivity.shopName;
    }

    @Override
    protected String getPayType() {
        return "dpmarket";
    }

    @Override
    protected String getPayPrefix() {
        return CommonString.DPWRCSJS();
    }

    @Override
    protected void refreshCart() {
        // The cart is reloaded only while that screen's static reference is set.
        if (DaPengFreeCartActivity.activity != null) {
            DaPengFreeCartActivity.activity.getFreeCartList();
        }
    }
}
