/*
 * Fills in BaseCarAdapter's cart hooks for the third-party shop: its own count-change and delete
 * URLs, the business_uid read from ThirdShopMainActivity's static field, and a cart reload through
 * the shop activity.
 */
package com.evdevan.makerspace.adapter;

import android.content.Context;

import com.evdevan.makerspace.activity.ThirdShopMainActivity;
import com.evdevan.makerspace.common.ApiConfig;

import java.util.Map;

/**
 * 第三方微店铺的购物车（ThirdCarFragment），列表是 ThirdShopMainActivity.lists
 */
public class ThirdCarAdapter extends BaseCarAdapter {

    public ThirdCarAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getNumUrl() {
        return ApiConfig.URL_THIRD_CAR_NUM;
    }

    @Override
    protected String getDeleteUrl() {
        return ApiConfig.URL_THIDR_CAR_DELETE;
    }

    @Override
    protected void putShopParams(Map<String, String> params) {
        params.put("business_uid", ThirdShopMainActivity.businessUid);
    }

    @Override
    protected void refreshCart() {
        // Skipped when no shop activity is set.
        if (ThirdShopMainActivity.activity != null) {
            ThirdShopMainActivity.activity.getCartList();
        }
    }
}
