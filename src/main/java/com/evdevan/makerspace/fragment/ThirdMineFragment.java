/*
 * Supplies BaseShopMineFragment with the third-party shop's endpoints, its "business_uid"
 * parameter, its name and place and its screens, all read from ThirdShopMainActivity's static
 * fields at call time. One instance is kept in the static mineFragment: getInstance reuses it,
 * getInstance1 replaces it, and onDestroy clears it so that a destroyed fragment is not handed out
 * again.
 */
package com.evdevan.makerspace.fragment;

import com.evdevan.makerspace.activity.ThirdCollectionGoodActivity;
import com.evdevan.makerspace.activity.ThirdGoodsDetailAct;
import com.evdevan.makerspace.activity.ThirdShopMainActivity;
import com.evdevan.makerspace.common.ApiConfig;

import java.util.Map;

/**
 * 第三方微店铺的"我的"标签，店铺是 ThirdShopMainActivity.businessUid
 */
public class ThirdMineFragment extends BaseShopMineFragment {

    /**
     * 当前的实例；收藏页取消收藏后通过它刷新数量
     */
    public static ThirdMineFragment mineFragment;

    /**
     * Returns the shared instance, created on the first call.
     */
    public static ThirdMineFragment getInstance() {
        // Between a getInstance1 call and that fragment's onDestroy, this returns the fragment
        // getInstance1 made.
        if (mineFragment == null) {
            mineFragment = new ThirdMineFragment();
        }
        return mineFragment;
    }

    /**
     * Always creates a new fragment, which later getInstance calls return.
     */
    public static ThirdMineFragment getInstance1() {
        mineFragment = new ThirdMineFragment();
        return mineFragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is cleared only if it still points here. A newer instance set by getInstance1
        // must outlive the old one's destruction; otherwise getInstance would build yet another
        // fragment and collection refreshes would miss the live one.
        if (mineFragment == this) {
            mineFragment = null;
        }
    }

    @Override
    protected String getNumUrl() {
        return ApiConfig.THIRD_COLLECTION_HOSTORY_NUM;
    }

    @Override
    protected String getHistoryUrl() {
        return ApiConfig.THIRD_ORDER_BROWING_HISTORY_LIST;
    }

    @Override
    protected String getClearHistoryUrl() {
        return ApiConfig.THIRD_CLEAR_HISTORY;
    }

    @Override
    protected void putShopParams(Map<String, String> params) {
        params.put("business_uid", ThirdShopMainActivity.businessUid);
    }

    @Override
    protected String getShopName() {
        return ThirdShopMainActivity.shopName;
    }

    @Override
    protected String getPlace() {
        return ThirdShopMainActivity.place;
    }

    @Override
    protected Class<?> getCollectionClass() {
        return ThirdCollectionGoodActivity.class;
    }

    @Override
    protected Class<?> getGoodsDetailClass() {
        return ThirdGoodsDetailAct.class;
    }
}
