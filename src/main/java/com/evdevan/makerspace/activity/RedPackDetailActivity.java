/*
 * Shows a red packet amount passed in the intent, with a title-bar action that opens the red
 * packet record list. initView shows the money field that initIntent sets, so initIntent has to
 * run first.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.university.universityofmicro.R;

public class RedPackDetailActivity extends BaseActivity
{
    private TextView tv_money;
    private String money;
    private String imagsurl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redpack_detail);
    }

    @Override
    protected void initIntent()
    {
        // If the "money" extra is absent, this is null, and the view then shows "null" followed by
        // the unit.
        money = getIntent().getStringExtra("money");
        imagsurl = getIntent().getStringExtra("imagsurl");
    }

    @Override
    protected void initView()
    {
        setBackEnable();
        setMiddleTitle("红包详情");
        setRight("红包记录");
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_money.setText(money+"元");

    }

    @Override
    protected void initData()
    {

    }

    @Override
    protected void initLisener()
    {
        // Starts the list screen with no extras; that screen chooses the year itself.
        setRightClick(new OnRightClickLisener() {
            @Override
            public void rightClick() {
                Intent intent = new Intent(RedPackDetailActivity.this,RedPackListActivity.class);
                startActivity(intent);
            }
        });
    }

}
