package com.evdevan.makerspace.adapter;

import android.content.Context;

import com.evdevan.makerspace.activity.FreeCartActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.market.activity.SchoolMainActivity;
import com.evdevan.makerspace.market.vo.SchoolCarListVo;

import java.util.Map;

/**
 * 校园超市自由购（扫码购）的购物车（FreeCartActivity），DaPengFreeCartAdapter 的校园超市版
 */
public class FreeCartAdapter extends BaseCarAdapter {

    public FreeCartAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getNumUrl() {
        return ApiConfig.FREE_MARKET_CART_UPDATE;
    }

    @Override
    protected String getDeleteUrl() {
        return ApiConfig.FREE_MARKET_CART_DELETE;
    }

    @Override
    protected void putShopParams(Map<String, String> params) {
        params.put("shopid", SchoolMainActivity.shopId);
    }

    /**
     * The cart screen reloads, which also shows the empty cart after the last line is gone.
     */
    @Override
    protected void refreshCart() {
        if (FreeCartActivity.activity != null) {
            FreeCartActivity.activity.getFreeCartList();
        }
    }

    /**
     * Scanned goods are not in the market's retail cart, so the category list is left alone.
     */
    @Override
    protected void lineDeleted(SchoolCarListVo.GoodsBean bean) {
    }
}
