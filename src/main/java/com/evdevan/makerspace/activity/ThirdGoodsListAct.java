/*
 * Supplies BaseGoodsListAct with the third-party shop's list and add-to-cart endpoints, shop
 * parameter, detail and search screens, and its own list adapter.
 */
package com.evdevan.makerspace.activity;

import com.evdevan.makerspace.adapter.ThirdGoodsListAdapter;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.market.vo.SchoolHomeItemBean;
import com.freedom.yefeng.yfrecyclerview.YfListAdapter;

import java.util.ArrayList;
import java.util.Map;

/**
 * 第三方微店铺的商品搜索结果（ThirdMarketSearchActivity 打开，"data" 关键字，"value" 一级分类）
 */
public class ThirdGoodsListAct extends BaseGoodsListAct {

    @Override
    protected String getListUrl() {
        return ApiConfig.URL_THIRD_GOODS_LIST;
    }

    @Override
    protected String getAddCartUrl() {
        return ApiConfig.URL_THIRD_ADDTOCAR;
    }

    @Override
    protected void putShopParams(Map<String, String> params) {
        // Uses the static shop id of ThirdShopMainActivity, which must already be set when the
        // list is requested.
        params.put("business_uid", ThirdShopMainActivity.businessUid);
    }

    @Override
    protected Class<?> getDetailClass() {
        return ThirdGoodsDetailAct.class;
    }

    @Override
    protected Class<?> getSearchClass() {
        return ThirdMarketSearchActivity.class;
    }

    @Override
    protected void refreshCart() {
        // Refreshes the shop screen's cart only while its static reference is set.
        if (ThirdShopMainActivity.activity != null) {
            ThirdShopMainActivity.activity.getCartList();
        }
    }

    @Override
    protected YfListAdapter<SchoolHomeItemBean> createAdapter(ArrayList<SchoolHomeItemBean> data) {
        ThirdGoodsListAdapter thirdGoodsListAdapter = new ThirdGoodsListAdapter(data);
        // The adapter's add-to-cart button is routed to the base class's onAddCartClick, so adding
        // from a row follows the same path as the base screen.
        thirdGoodsListAdapter.setOnAddCartLisener(new ThirdGoodsListAdapter.OnAddCartLisener() {
            @Override
            public void onAddCartClick(SchoolHomeItemBean itemBean) {
                ThirdGoodsListAct.this.onAddCartClick(itemBean);
            }
        });
        return thirdGoodsListAdapter;
    }
}
