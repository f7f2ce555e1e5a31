/*
 * Gives the parent detail screen its two endpoints: FREE_ORDER_DETAIL to read the order and
 * FREE_CART_SUREGOOD to confirm pickup.
 */
package com.evdevan.makerspace.activity;

import com.evdevan.makerspace.common.ApiConfig;

/**
 * 商家查看校园超市的自由购订单（QrCodeActivity 的 "qrcode" 模式、MyMarketOrderActivity 的行），
 * "qrcode" 为订单 id；已付款未取货的订单可确认收货
 */
public class BScanFreeOrderDetail extends DaPengBScanFreeOrderDetail {

    @Override
    protected String getDetailUrl() {
        return ApiConfig.FREE_ORDER_DETAIL;
    }

    @Override
    protected String getSureUrl() {
        return ApiConfig.FREE_CART_SUREGOOD;
    }
}
