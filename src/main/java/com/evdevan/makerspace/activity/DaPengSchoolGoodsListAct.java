/*
 * Points the shared goods list at the 大鹏市集 endpoints. It sets the list and add-to-cart URLs and
 * adds the current shop id to each request. DaPengGoodsDetailAct and DaPengMarketSearchActivity
 * are the screens it opens. After adding, the market's cart is reloaded while that screen is
 * alive.
 */
package com.evdevan.makerspace.activity;

import com.evdevan.makerspace.common.ApiConfig;

import java.util.Map;

/**
 * 大鹏市集的商品搜索结果（DaPengMarketSearchActivity 打开，"data" 关键字，"value" 一级分类）
 */
public class DaPengSchoolGoodsListAct extends BaseGoodsListAct {

    @Override
    protected String getListUrl() {
        return ApiConfig.DAPENG_URL_SCHOOL_GOODS_LIST;
    }

    @Override
    protected String getAddCartUrl() {
        return ApiConfig.URL_DAPENG_ADDTOCAR;
    }

    @Override
    protected void putShopParams(Map<String, String> params) {
        params.put("shopid", DapengMarketActivity.shopId);
    }

    @Override
    protected Class<?> getDetailClass() {
        return DaPengGoodsDetailAct.class;
    }

    @Override
    protected Class<?> getSearchClass() {
        return DaPengMarketSearchActivity.class;
    }

    @Override
    protected void refreshCart() {
        if (DapengMarketActivity.activity != null) {
            DapengMarketActivity.activity.getCartList();
        }
    }
}
