/*
 * Shows a screen titled 帮我购 ("help me buy") with the back action enabled. It loads no data and
 * registers no listeners, so everything shown comes from its layout.
 */
package com.evdevan.makerspace.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.university.universityofmicro.R;

public class HelpMeBuyActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_help_mebuy);
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("帮我购");


    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {

    }
}
