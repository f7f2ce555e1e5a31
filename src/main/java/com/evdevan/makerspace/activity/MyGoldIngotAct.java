/*
 * Shows the gold balance in a header above the record list, which BaseWalletActivity loads a page
 * at a time. The class only fills in hooks that the base class calls. initView builds the header
 * and hands it to initRecordList. getRecordUrl picks the list endpoint. onWalletInfo writes the
 * balance into the header.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.university.universityofmicro.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的金豆: the balance and every change of it (USER_GOLDINGOT_LIST), a page at a time; "充值"
 * opens RechargeActivity. The cashier closes this screen after a recharge is paid.
 */
public class MyGoldIngotAct extends BaseWalletActivity {
    /**
     * Holds the live instance so other code can reach this screen; it is cleared in onDestroy.
     */
    public static MyGoldIngotAct activity;
    private TextView tv_coin;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_wallet_records);
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("我的金豆");
        setRight("充值");
        View headerView = View.inflate(this, R.layout.header_my_gold, null);
        tv_coin = (TextView) headerView.findViewById(R.id.tv_coin);
        initRecordList(headerView);
    }

    @Override
    protected void initLisener() {
        setRightClick(new OnRightClickLisener() {
            @Override
            public void rightClick() {
                startActivity(new Intent(MyGoldIngotAct.this, RechargeActivity.class));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cleared only if it still points at this instance, so a newer instance that has already
        // replaced it is not unset.
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    @Override
    protected String getRecordUrl() {
        return ApiConfig.USER_GOLDINGOT_LIST;
    }

    @Override
    protected void onWalletInfo(JSONObject json) throws JSONException {
        // The server sends coin as a string. For example, "12.5" is parsed to 12.5 and then shown
        // with two decimals as "12.50".
        tv_coin.setText(String.format("%.2f", Float.parseFloat(json.getString("coin"))));
    }
}
