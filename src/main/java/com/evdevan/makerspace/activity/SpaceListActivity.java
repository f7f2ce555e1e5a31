/*
 * Lists every supermarket shop and opens the matching shop screen on tap. Two independent async
 * results feed the list: the shop request in getSpaces and the location callback registered in
 * initData, and each ends by calling showSpaces. showSpaces does nothing until the shops exist,
 * and it attaches coordinates and sorts only once a location is known. The final list is therefore
 * sorted whichever result arrives first. Taps read shops back through the adapter in the order
 * last passed to setLists.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.evdevan.makerspace.adapter.DaPengShopListAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.market.activity.SchoolMainActivity;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.DaPengShopBean;
import com.evdevan.university.universityofmicro.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 大学生空间：全部超市店铺（自营的校园超市和大鹏市集），定位后按距离由近到远排列。
 * 点击自营店铺（selfsupport "1"）进入SchoolMainActivity，其余进入DapengMarketActivity。
 */
public class SpaceListActivity extends BaseActivity {
    private ListView lv_space;
    private DaPengShopListAdapter spaceAdapter;
    /**
     * Null until the shop request succeeds; showSpaces treats null as not loaded yet.
     */
    private List<DaPengShopBean> spaces;
    // 0 until the first location fix arrives
    private double latitude, longitude;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_space_list);
    }

    @Override
    protected void initView() {
        setMiddleTitle("大学生空间");
        setBackEnable();
        lv_space = (ListView) findViewById(R.id.lv_space);
        lv_space.setEmptyView(findViewById(R.id.tv_empty_space));
        spaceAdapter = new DaPengShopListAdapter(this);
        lv_space.setAdapter(spaceAdapter);
    }

    @Override
    protected void initData() {
        getSpaces();
        // Each location callback overwrites the coordinates and re-sorts the loaded shops, so a
        // later fix reorders the list again.
        getLocation(new OnLocaltionCallBackLisener() {
            @Override
            public void onLocation(BDLocation location) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                showSpaces();
            }
        });
    }

    @Override
    protected void initLisener() {
        lv_space.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the list last passed to setLists, so it matches the sorted
                // order on screen.
                DaPengShopBean shop = (DaPengShopBean) spaceAdapter.getItem(position);
                Intent intent;
                if ("1".equals(shop.getSelfsupport()))//1.自营
                    intent = new Intent(SpaceListActivity.this, SchoolMainActivity.class);
                else
                    intent = new Intent(SpaceListActivity.this, DapengMarketActivity.class);
                intent.putExtra("shopid", shop.getShopid());
                intent.putExtra("place", shop.getPlace());
                // The name joins market and shop with full-width brackets: market "A" and shop "B"
                // give "A（B）".
                intent.putExtra("shopname", shop.getMarket() + "（" + shop.getShop() + "）");
                intent.putExtra("shoppackmoney", shop.getShoppingbag());
                startActivity(intent);
            }
        });
    }

    /**
     * Shows the loaded shops; once the location is known they carry it and are sorted nearest
     * first. Called when either the list or the location arrives.
     */
    private void showSpaces() {
        if (spaces == null) {
            return;
        }
        // Both coordinates must be non-zero. Until then the shops are shown in the server's order,
        // without distances.
        if (latitude != 0 && longitude != 0) {
            for (DaPengShopBean shop : spaces) {
                // Every shop gets the device position before sorting, because getDistance is read
                // from the shop after these setters.
                shop.setDlatitude(latitude);
                shop.setDlongitude(longitude);
            }
            try {
                Collections.sort(spaces, new Comparator<DaPengShopBean>() {
                    @Override
                    public int compare(DaPengShopBean o1, DaPengShopBean o2) {
                        // Double.compare orders nearest first: distances 1.2 and 0.4 put the 0.4
                        // shop ahead.
                        return Double.compare(o1.getDistance(), o2.getDistance());
                    }
                });
            } catch (Exception e) {
                // a shop without coordinates leaves the server's order
                e.printStackTrace();
            }
        }
        // Reached both before and after the location arrives, so the adapter may first get the
        // unsorted list and later the sorted one.
        spaceAdapter.setLists(spaces);
    }

    private void getSpaces() {
        // The dialog is shown on the subscribing main thread, the post with an empty parameter map
        // runs on IO, and the reply is handled on the main thread.
        Observable.just(ApiConfig.GET_ALL_SHOPLISTS)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                })
                .compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        // Errors are swallowed into null, which onNext reports as a connection
                        // failure.
                        JSONObject json = null;
                        try {
                            json = new JSONObject(OkHttpClientManager.post(s, new HashMap<String, String>()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return json;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        dismissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        try {
                            dismissDialog();
                            if (json != null && "1".equals(json.getString("sta"))) {
                                // A fresh list replaces spaces on each success, then showSpaces
                                // applies any location already received.
                                spaces = new Gson().fromJson(json.getJSONArray("list").toString(),
                                        new TypeToken<List<DaPengShopBean>>() {
                                        }.getType());
                                showSpaces();
                            } else if (json == null) {
                                showToast("网络连接失败");
                            } else {
                                showToast(json.getString("err"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
