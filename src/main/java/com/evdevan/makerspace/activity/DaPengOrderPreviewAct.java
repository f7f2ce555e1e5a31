/*
 * Supplies the 大鹏市集 specifics to the shared order preview. onCreate registers the instance in the
 * static field and onDestroy clears it. initData fires three independent requests: the default
 * address, the shop's delivery rule and the delivery slots. Their results reach the base setters
 * in whatever order they arrive. Shop data comes from DapengMarketActivity's static fields and the
 * pay type and prefix are fixed. Changing delivery opens DaPengDeliveryActivity with the current
 * choice. After ordering, the market's cart is reloaded if that screen still exists.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;

import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.CommonString;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

import rx.functions.Action1;

/**
 * 大鹏市集的填写订单（DaPengCarFragment 去结算打开，带 "selectitems" 和 "redenvelopes"）。
 * 默认地址、配送条件和配送时间在这里读取；配送方式和时间在 DaPengDeliveryActivity 中选择。
 */
public class DaPengOrderPreviewAct extends BaseOrderPreviewAct {

    /**
     * The cashier closes it after a "dpgoods" payment.
     */
    public static DaPengOrderPreviewAct activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
    }

    @Override
    protected void onDestroy() {
        // The field is cleared only while it still points to this instance, so a newer preview
        // created before this one is destroyed stays registered.
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initData() {
        Map<String, String> user = new HashMap<>();
        user.put("uid", preferenceConfig.getUid());
        post(ApiConfig.DEFAULT_ADDRESS, user, new Action1<String>() {
            @Override
            public void call(String body) {
                setAddressJson(body);
            }
        });
        Map<String, String> shop = new HashMap<>();
        // The shop id is read from DapengMarketActivity's static field when the request is built,
        // not from the intent.
        shop.put("shopid", DapengMarketActivity.shopId);
        post(ApiConfig.DAPENG_ELIVERY_MONEY, shop, new Action1<String>() {
            @Override
            public void call(String body) {
                setDeliveryRule(body);
            }
        });
        // The first slot still open today, else the first one tomorrow, in the delivery screen's
        // format ("<day>  <slot>").
        getDaPengDateTime(null, null, null, new OnChangeDateTimeLisener() {
            @Override
            public void onChangeClick(JSONArray json, JSONArray dataJson) {
                try {
                    Calendar calendar = Calendar.getInstance();
                    JSONArray slots = json;
                    // An empty list for today means no slot is left, so the date moves to tomorrow
                    // and tomorrow's slots are used; e.g. on 5月31号 it becomes 6月1号, since
                    // Calendar.add rolls the month over.
                    if (json.length() == 0) {
                        calendar.add(Calendar.DAY_OF_MONTH, 1);
                        slots = dataJson;
                    }
                    // Calendar.MONTH is zero-based, hence the +1.
                    String day = String.format("  %d月%d号[%s]  ", calendar.get(Calendar.MONTH) + 1,
                            calendar.get(Calendar.DATE), getWeekByCal(calendar));
                    setDeliveryDate(String.format("%s  %s", day, slots.getJSONObject(0).getString("dmnr")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected String getSubmitUrl() {
        return ApiConfig.DAPENG_SUBMIT_ORDER;
    }

    @Override
    protected String getShopId() {
        return DapengMarketActivity.shopId;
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
    protected Intent createDeliveryIntent(boolean isExpress, String deliveryDate) {
        Intent intent = new Intent(this, DaPengDeliveryActivity.class);
        intent.putExtra("isExpress", isExpress);
        intent.putExtra("deliveryDate", deliveryDate);
        return intent;
    }

    @Override
    protected String getPayType() {
        return "dpgoods";
    }

    @Override
    protected String getPayPrefix() {
        return CommonString.DPLS();
    }

    @Override
    protected void refreshCart() {
        if (DapengMarketActivity.activity != null) {
            DapengMarketActivity.activity.getCartList();
        }
    }
}
