package com.evdevan.makerspace.activity;

import com.evdevan.makerspace.adapter.BaseCarAdapter;
import com.evdevan.makerspace.adapter.FreeCartAdapter;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.market.activity.SchoolMainActivity;

/**
 * The school market's free cart (FREE_MARKET_CART_LIST with SchoolMainActivity.shopId, FreeCartAdapter,
 * checkout opens FreeCartOrderPreviewAct), the twin of DaPengFreeCartActivity.
 */
public class FreeCartActivity extends DaPengFreeCartActivity {

    /**
     * Holds the most recently created school cart, apart from DaPengFreeCartActivity.activity, so
     * FreeCartAdapter, FreeCartOrderPreviewAct and the payment result reload this cart only;
     * onDestroy clears it again for that instance.
     */
    public static FreeCartActivity activity;

    @Override
    protected void keepInstance() {
        activity = this;
    }

    @Override
    protected void onDestroy() {
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    @Override
    protected BaseCarAdapter newCartAdapter() {
        return new FreeCartAdapter(this);
    }

    @Override
    protected String cartListUrl() {
        return ApiConfig.FREE_MARKET_CART_LIST;
    }

    @Override
    protected String shopId() {
        return SchoolMainActivity.shopId;
    }

    @Override
    protected Class<?> previewScreen() {
        return FreeCartOrderPreviewAct.class;
    }
}
