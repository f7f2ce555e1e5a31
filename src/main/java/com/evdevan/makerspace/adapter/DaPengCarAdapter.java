/*
 * Ties BaseCarAdapter to the DaPeng market. It supplies the market's amount and delete urls from
 * ApiConfig and adds the static DapengMarketActivity.shopId to every request. Cart reloads go
 * through the market activity's static instance.
 */
package com.evdevan.makerspace.adapter;

import android.content.Context;

import com.evdevan.makerspace.activity.DapengMarketActivity;
import com.evdevan.makerspace.common.ApiConfig;

import java.util.Map;

/**
 * 大鹏市集的购物车（DaPengCarFragment），列表是 DapengMarketActivity.lists
 */
public class DaPengCarAdapter extends BaseCarAdapter {

    public DaPengCarAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getNumUrl() {
        return ApiConfig.URL_DAPENG_CAR_NUM;
    }

    @Override
    protected String getDeleteUrl() {
        return ApiConfig.URL_DAPENG_CAR_DELETE;
    }

    @Override
    protected void putShopParams(Map<String, String> params) {
        params.put("shopid", DapengMarketActivity.shopId);
    }

    /**
     * The market reloads its cart, which redraws the badge and (through "cartchange") the cart tab.
     */
    @Override
    protected void refreshCart() {
        // Skipped when no market activity instance is held, so the cart is then not reloaded.
        if (DapengMarketActivity.activity != null) {
            DapengMarketActivity.activity.getCartList();
        }
    }
}
