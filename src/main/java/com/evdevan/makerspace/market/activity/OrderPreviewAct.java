/*
 * Configures BaseOrderPreviewAct for the school market. It fills in the address, the delivery rule
 * and the first delivery slot from the cart's extras, and it supplies the order endpoint, the shop
 * values from SchoolMainActivity, the "goods" pay type and its prefix. The static activity field
 * lets another screen close this one: onCreate sets it, and onDestroy clears it only if it still
 * points here. Choosing delivery opens DeliveryActivity with the same slot list.
 */
package com.evdevan.makerspace.market.activity;

import android.content.Intent;
import android.os.Bundle;

import com.evdevan.makerspace.activity.BaseOrderPreviewAct;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.CommonString;
import com.evdevan.makerspace.util.DeliveryDateUtil;
import com.evdevan.makerspace.vo.CommonSelectBean;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 校园超市的填写订单（SchoolCarFragment 去结算打开）。购物车已经取好了配送时段 "timedatas"、默认地址
 * "addressJson" 和配送条件 "delivery"（DELIVERY_MONEY 的回复），这里直接使用；配送方式和时间在
 * DeliveryActivity 中选择。
 */
public class OrderPreviewAct extends BaseOrderPreviewAct {

    /**
     * The cashier closes it after a "goods" payment.
     */
    public static OrderPreviewAct activity;
    private ArrayList<CommonSelectBean> timedatas;
    private String addressJson;
    private String delivery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so the most recently created screen is the one referenced.
        activity = this;
    }

    @Override
    protected void onDestroy() {
        // Checked by identity, so the destruction of an older screen does not wipe a newer
        // screen's reference.
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initIntent() {
        super.initIntent();
        // The three extras must be read here, before initData uses them.
        timedatas = getIntent().getParcelableArrayListExtra("timedatas");
        addressJson = getIntent().getStringExtra("addressJson");
        delivery = getIntent().getStringExtra("delivery");
    }

    @Override
    protected void initData() {
        setAddressJson(addressJson);
        setDeliveryRule(delivery);
        // The first slot at least two hours ahead today, else the first one tomorrow.
        DeliveryDateUtil deliveryDateUtil = new DeliveryDateUtil(timedatas, Calendar.getInstance()).invoke();
        // The month is treated as zero-based, as in Calendar, hence the +1: a month of 0 and a day
        // of 5 give "1月5日[week] slot". get(0) needs at least one slot on the chosen day.
        setDeliveryDate(String.format("%d月%d日[%s] %s", deliveryDateUtil.getTodayM() + 1, deliveryDateUtil.getTodayD(),
                deliveryDateUtil.getWeek(), deliveryDateUtil.getTemps().get(0).getDmnr()));
    }

    @Override
    protected String getSubmitUrl() {
        return ApiConfig.URL_SCHOOL_ORDER;
    }

    @Override
    protected String getShopId() {
        return SchoolMainActivity.shopId;
    }

    @Override
    protected String getShopName() {
        return SchoolMainActivity.shopName;
    }

    @Override
    protected String getPlace() {
        return SchoolMainActivity.place;
    }

    @Override
    protected Intent createDeliveryIntent(boolean isExpress, String deliveryDate) {
        Intent intent = new Intent(this, DeliveryActivity.class);
        intent.putExtra("isExpress", isExpress);
        // The full slot list is passed under the singular key "timedata", unlike the incoming
        // "timedatas" extra.
        intent.putExtra("timedata", timedatas);
        intent.putExtra("deliveryDate", deliveryDate);
        return intent;
    }

    @Override
    protected String getPayType() {
        return "goods";
    }

    @Override
    protected String getPayPrefix() {
        return CommonString.LS();
    }

    @Override
    protected void refreshCart() {
        if (SchoolMainActivity.activity != null) {
            SchoolMainActivity.activity.getCartList();
        }
    }
}
