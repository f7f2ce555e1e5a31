/*
 * Gives the school market's free-cart confirmation its specifics. Orders are created at
 * FREE_CREATE_ORDERID for SchoolMainActivity's shop and paid as "market" with the WRCSJS prefix.
 * The free cart list is reloaded afterwards if that screen is alive. onCreate registers the
 * instance in the static field so the cashier can close it.
 */
package com.evdevan.makerspace.activity;

import android.os.Bundle;

import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.CommonString;
import com.evdevan.makerspace.market.activity.SchoolMainActivity;

/**
 * 校园超市自由购的订单确认（FreeCartActivity 去结算打开）
 */
public class FreeCartOrderPreviewAct extends BaseFreeCartOrderPreviewAct {

    /**
     * The cashier closes it after a "market" payment.
     */
    public static FreeCartOrderPreviewAct activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
    }

    @Override
    protected void onDestroy() {
        // Cleared only while it still holds this instance, so a newer preview keeps its
        // registration.
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    @Override
    protected String getCreateOrderUrl() {
        return ApiConfig.FREE_CREATE_ORDERID;
    }

    @Override
    protected String getShopId() {
        return SchoolMainActivity.shopId;
    }

    @Override
    protected String getShopName() {
        return SchoolMainActivity.shopName;
    }

    @Override
    protected String getPayType() {
        return "market";
    }

    @Override
    protected String getPayPrefix() {
        return CommonString.WRCSJS();
    }

    @Override
    protected void refreshCart() {
        if (FreeCartActivity.activity != null) {
            FreeCartActivity.activity.getFreeCartList();
        }
    }
}
