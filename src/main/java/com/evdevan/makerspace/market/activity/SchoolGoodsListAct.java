/*
 * Binds BaseGoodsListAct to the school market: the list and add-to-cart endpoints, the
 * "business_uid" from SchoolMainActivity.shopId, and GoodsDetailAct and MarketSearchActivity as
 * the detail and search screens.
 */
package com.evdevan.makerspace.market.activity;

import com.evdevan.makerspace.activity.BaseGoodsListAct;
import com.evdevan.makerspace.common.ApiConfig;

import java.util.Map;

/**
 * 校园超市的商品搜索结果（MarketSearchActivity 打开，"data" 关键字，"value" 一级分类）
 */
public class SchoolGoodsListAct extends BaseGoodsListAct {

    @Override
    protected String getListUrl() {
        return ApiConfig.URL_SCHOOL_GOODS_LIST;
    }

    @Override
    protected String getAddCartUrl() {
        return ApiConfig.URL_SCHOOL_ADDTOCAR;
    }

    @Override
    protected void putShopParams(Map<String, String> params) {
        params.put("business_uid", SchoolMainActivity.shopId);
    }

    @Override
    protected Class<?> getDetailClass() {
        return GoodsDetailAct.class;
    }

    @Override
    protected Class<?> getSearchClass() {
        return MarketSearchActivity.class;
    }

    @Override
    protected void refreshCart() {
        // Skipped when the market screen is not alive, so adding to the cart from here never needs
        // it to exist.
        if (SchoolMainActivity.activity != null) {
            SchoolMainActivity.activity.getCartList();
        }
    }
}
