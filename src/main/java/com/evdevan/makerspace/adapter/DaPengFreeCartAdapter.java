package com.evdevan.makerspace.adapter;

import android.content.Context;

import com.evdevan.makerspace.activity.DaPengFreeCartActivity;
import com.evdevan.makerspace.activity.DapengMarketActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.market.vo.SchoolCarListVo;

import java.util.Map;

/**
 * 大鹏自由购（扫码购）的购物车（DaPengFreeCartActivity）
 */
public class DaPengFreeCartAdapter extends BaseCarAdapter {

    public DaPengFreeCartAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getNumUrl() {
        return ApiConfig.DAPENG_FREE_MARKET_CART_UPDATE;
    }

    @Override
    protected String getDeleteUrl() {
        return ApiConfig.DAPENG_FREE_MARKET_CART_DELETE;
    }

    @Override
    protected void putShopParams(Map<String, String> params) {
        params.put("shopid", DapengMarketActivity.shopId);
    }

    /**
     * The cart screen reloads, which also shows the empty cart after the last line is gone.
     */
    @Override
    protected void refreshCart() {
        if (DaPengFreeCartActivity.activity != null) {
            DaPengFreeCartActivity.activity.getFreeCartList();
        }
    }

    /**
     * Scanned goods are not in the market's retail cart, so the category list is left alone.
     */
    @Override
    protected void lineDeleted(SchoolCarListVo.GoodsBean bean) {
    }
}
