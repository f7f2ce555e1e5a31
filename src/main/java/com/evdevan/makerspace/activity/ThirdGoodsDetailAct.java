/*
 * Plugs the third-party shop's endpoints, extra shop parameter, evaluation list screen and refresh
 * hooks into the overrides of BaseGoodsDetailAct.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;

import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.fragment.ThirdMineFragment;

import java.util.Map;

/**
 * 第三方微店铺的商品详情（"orderid" = 商品 id），店铺是 ThirdShopMainActivity.businessUid
 */
public class ThirdGoodsDetailAct extends BaseGoodsDetailAct {

    @Override
    protected String getDetailUrl() {
        return ApiConfig.URL_THIRD_GOODS_DETAIL;
    }

    @Override
    protected String getCollectUrl() {
        return ApiConfig.URL_THIRD_COLLECT;
    }

    @Override
    protected String getCancelCollectUrl() {
        return ApiConfig.THIRD_CANCEL_COLLECTION;
    }

    @Override
    protected String getHistoryUrl() {
        return ApiConfig.URL_THIRD_ADDHISTORY;
    }

    @Override
    protected String getAddCartUrl() {
        return ApiConfig.URL_THIRD_ADDTOCAR;
    }

    @Override
    protected String getCartNumUrl() {
        return ApiConfig.THIRD_GET_CART_NUM;
    }

    @Override
    protected void putShopParams(Map<String, String> params) {
        // Reads the static shop id of ThirdShopMainActivity, so that screen must have set it
        // before this request.
        params.put("business_uid", ThirdShopMainActivity.businessUid);
    }

    @Override
    protected Class<?> getEvaluateListClass() {
        return ThirdEvaluateGoodListActivity.class;
    }

    @Override
    protected void refreshCart() {
        // The shop screen and the mine fragment are reached through static references and
        // refreshed only while those references are set.
        if (ThirdShopMainActivity.activity != null) {
            ThirdShopMainActivity.activity.getCartList();
        }
    }

    @Override
    protected void refreshMine() {
        if (ThirdMineFragment.mineFragment != null) {
            ThirdMineFragment.mineFragment.getCollectionHistoryNum();
        }
    }

    /**
     * 店铺页切到购物车标签，并回到店铺页（关掉它上面的页面）
     */
    @Override
    protected void toCart() {
        // The tab is switched first, so the shop screen already shows the cart when it comes to
        // the front.
        if (ThirdShopMainActivity.activity != null) {
            ThirdShopMainActivity.activity.changeTab();
        }
        Intent intent = new Intent(this, ThirdShopMainActivity.class);
        // CLEAR_TOP with SINGLE_TOP finishes the screens above an existing shop screen and
        // delivers the intent to that instance instead of creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
}
