/*
 * Reuses the shop search list of SearchShopActivity, with the "data" keyword as the search
 * parameter, shown in the search box, and the server's error text shown on failure.
 */
package com.evdevan.makerspace.activity;

import android.view.View;

import com.evdevan.university.universityofmicro.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺搜索结果：按关键字（"data"）搜索的店铺列表，点击搜索框重新搜索
 */
public class ShopListAct extends SearchShopActivity {
    private String keyword;//搜索关键字

    @Override
    protected void initIntent() {
        keyword = getIntent().getStringExtra("data");
    }

    @Override
    protected void initView() {
        super.initView();
        ed_search.setText(keyword);
    }

    @Override
    protected void putSearchParams(Map<String, String> map) {
        // A missing keyword is sent as an empty string, so the parameter is always present.
        map.put("jstj", keyword == null ? "" : keyword);
    }

    @Override
    protected void onLoadFailed(JSONObject json) throws JSONException {
        showToast(json.getString("err"));
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.et_search) {
            // 搜索界面会打开新的结果页，这里关闭本页
            finish();
        }
    }
}
