/*
 * Points BaseGoodsDetailAct at the school market: the detail, collect, cancel-collect, history,
 * add-to-cart and cart-count endpoints, the "business_uid" from SchoolMainActivity.shopId, and the
 * evaluation list screen. refreshCart and refreshMine reach the live market screen and the 我的
 * fragment through their static fields, and do nothing when those are null.
 */
package com.evdevan.makerspace.market.activity;

import android.content.Intent;

import com.evdevan.makerspace.activity.BaseGoodsDetailAct;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.market.fragment.SchoolMineFragment;

import java.util.Map;

/**
 * 校园超市的商品详情（"orderid" = 商品 id），店铺是 SchoolMainActivity.shopId
 */
public class GoodsDetailAct extends BaseGoodsDetailAct {

    @Override
    protected String getDetailUrl() {
        return ApiConfig.URL_SCHOOL_GOODS_DETAIL;
    }

    @Override
    protected String getCollectUrl() {
        return ApiConfig.URL_SCHOOL_COLLECT;
    }

    @Override
    protected String getCancelCollectUrl() {
        return ApiConfig.CANCEL_COLLECTION;
    }

    @Override
    protected String getHistoryUrl() {
        return ApiConfig.URL_SCHOOL_ADDHISTORY;
    }

    @Override
    protected String getAddCartUrl() {
        return ApiConfig.URL_SCHOOL_ADDTOCAR;
    }

    @Override
    protected String getCartNumUrl() {
        return ApiConfig.GET_CART_NUM;
    }

    @Override
    protected void putShopParams(Map<String, String> params) {
        params.put("business_uid", SchoolMainActivity.shopId);
    }

    @Override
    protected Class<?> getEvaluateListClass() {
        return EvaluateGoodListActivity.class;
    }

    @Override
    protected void refreshCart() {
        if (SchoolMainActivity.activity != null) {
            SchoolMainActivity.activity.getCartList();
        }
    }

    @Override
    protected void refreshMine() {
        if (SchoolMineFragment.mineFragment != null) {
            SchoolMineFragment.mineFragment.getCollectionHistoryNum();
        }
    }

    /**
     * 超市主页切到购物车标签，并回到主页（关掉它上面的页面）；主页不在时以 "fromdetail" 打开购物车标签
     */
    @Override
    protected void toCart() {
        // The tab is switched on the live instance first. CLEAR_TOP with SINGLE_TOP then brings an
        // existing instance forward instead of creating a new one, and hands it the intent through
        // onNewIntent.
        if (SchoolMainActivity.activity != null) {
            SchoolMainActivity.activity.changeTab();
        }
        Intent intent = new Intent(this, SchoolMainActivity.class);
        intent.putExtra("fromdetail", "fromdetail");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
}
