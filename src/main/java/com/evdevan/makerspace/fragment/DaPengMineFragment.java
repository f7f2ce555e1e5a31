/*
 * Fills in the hooks of BaseShopMineFragment for the 大鹏 market: the endpoints for the
 * collection/history count, the browsing history list and clearing it, the shop parameter, the
 * shop name and place, and the collection and goods-detail screens. The shop values are read from
 * DapengMarketActivity's static fields at each call rather than stored here, so they follow
 * whatever shop the market last set.
 */
package com.evdevan.makerspace.fragment;

import com.evdevan.makerspace.activity.DaPengCollectionGoodActivity;
import com.evdevan.makerspace.activity.DaPengGoodsDetailAct;
import com.evdevan.makerspace.activity.DapengMarketActivity;
import com.evdevan.makerspace.common.ApiConfig;

import java.util.Map;

/**
 * 大鹏市集的"我的"标签，店铺是 DapengMarketActivity.shopId
 */
public class DaPengMineFragment extends BaseShopMineFragment {

    /**
     * 当前的实例；收藏页、商品详情在收藏变化后通过它刷新数量
     */
    public static DaPengMineFragment mineFragment;

    /**
     * Every call builds a new fragment (the market adds it once per launch) and keeps it in
     * mineFragment.
     */
    public static DaPengMineFragment getInstance() {
        // Replaces any earlier instance in mineFragment, so refreshes from other screens reach
        // only the newest one.
        mineFragment = new DaPengMineFragment();
        return mineFragment;
    }

    @Override
    protected String getNumUrl() {
        return ApiConfig.DAPENG_COLLECTION_HOSTORY_NUM;
    }

    @Override
    protected String getHistoryUrl() {
        return ApiConfig.DAPENG_ORDER_BROWING_HISTORY_LIST;
    }

    @Override
    protected String getClearHistoryUrl() {
        return ApiConfig.DAPENG_CLEAR_HISTORY;
    }

    @Override
    protected void putShopParams(Map<String, String> params) {
        // Sent under the key "shopid"; the third-party variant sends "business_uid" instead.
        params.put("shopid", DapengMarketActivity.shopId);
    }

    @Override
    protected String getShopName() {
        return DapengMarketActivity.shopName;
    }

    @Override
    protected String getPlace() {
        return DapengMarketActivity.place;
    }

    @Override
    protected Class<?> getCollectionClass() {
        return DaPengCollectionGoodActivity.class;
    }

    @Override
    protected Class<?> getGoodsDetailClass() {
        return DaPengGoodsDetailAct.class;
    }
}
