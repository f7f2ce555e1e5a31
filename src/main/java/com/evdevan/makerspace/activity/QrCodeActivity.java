/*
 * A subclass that only supplies the values DaPengQrCodeActivity asks for through its hooks. These
 * are the shop id, the endpoints for lookup by code, adding to the cart and the cart count, and
 * the two screens opened afterwards; all scanning logic is inherited.
 */
package com.evdevan.makerspace.activity;

import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.market.activity.SchoolMainActivity;

/**
 * The school market's scanner (SchoolMainActivity.shopId, its own endpoints, FreeCartActivity,
 * BScanFreeOrderDetail), the twin of DaPengQrCodeActivity.
 */
public class QrCodeActivity extends DaPengQrCodeActivity {

    @Override
    protected String shopId() {
        // Read each time the hook is called, so it follows the static field's current value.
        return SchoolMainActivity.shopId;
    }

    @Override
    protected String goodDetailUrl() {
        return ApiConfig.GET_GOOD_DETAIL_BYCODE;
    }

    @Override
    protected String addCartUrl() {
        return ApiConfig.FREE_ADD_MARKET_CART;
    }

    @Override
    protected String cartNumberUrl() {
        return ApiConfig.FREE_CART_NUMBER;
    }

    @Override
    protected Class<?> orderDetailScreen() {
        return BScanFreeOrderDetail.class;
    }

    @Override
    protected Class<?> cartScreen() {
        return FreeCartActivity.class;
    }
}
