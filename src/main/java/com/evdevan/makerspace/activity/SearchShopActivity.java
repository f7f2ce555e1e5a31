/*
 * Shows a paged shop list with pull-to-refresh and load-more. Each page request is posted on an IO
 * thread and the reply is merged on the main thread. onRefresh and onLoadMore both go through
 * getShopLists, whose flag decides whether currentPage resets to 1 or advances; a failed load-more
 * steps it back. getListUrl, putSearchParams, onPageLoaded and onLoadFailed are protected hooks,
 * so a subclass can point the same paging flow at another endpoint. Tapping the search box hands
 * off to SearchHistoryAct with the type "shop".
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.baidu.location.BDLocation;
import com.freedom.yefeng.yfrecyclerview.YfListRecyclerView;
import com.google.gson.Gson;
import com.evdevan.makerspace.adapter.ShopListAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.CommonString;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.MicroShopBean;
import com.evdevan.makerspace.vo.ShopVo;
import com.evdevan.university.universityofmicro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

    /**
     * 搜索店铺界面
     */

    public class SearchShopActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {
        protected SwipeToLoadLayout swipeToLoadLayout;
        protected YfListRecyclerView swipe_target;
        /**
         * A TextView rather than an input: tapping it opens SearchHistoryAct, where the typing
         * actually happens.
         */
        protected TextView ed_search;//搜索
        /**
         * 1-based number of the last page requested; it changes before the request is sent and is
         * rolled back when a load-more fails.
         */
        private int currentPage = 1;
        /**
         * Rows shown by the adapter; cleared on refresh and extended on load-more.
         */
        private ArrayList<MicroShopBean> dataList = new ArrayList<>();
        private ImageView iv_back;//返回
        private ShopListAdapter adapter;

        @Override
        protected void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_shop_list_search);
        }

    @Override
    protected void initView() {
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        swipe_target = (YfListRecyclerView) findViewById(R.id.swipe_target);
        swipe_target.setHasFixedSize(true);
        swipe_target.setLayoutManager(new LinearLayoutManager(this));
        ed_search = (TextView) findViewById(R.id.et_search);
        ed_search.setHint("搜索店铺");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);

    }

    @Override
    protected void initData() {
        adapter = new ShopListAdapter(this, dataList);
        swipe_target.setAdapter(adapter);
        // When a location fix arrives, passes its longitude then latitude to the adapter; the list
        // loads independently of this callback.
        getLocation(new OnLocaltionCallBackLisener() {
            @Override
            public void onLocation(BDLocation location) {
                adapter.setLocation(location.getLongitude(), location.getLatitude());
            }
        });
        // Puts the layout into its refreshing state as the screen opens.
        swipeToLoadLayout.setRefreshing(true);
    }

    @Override
    protected void initLisener() {
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        ed_search.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onRefresh() {
        getShopLists(0);
    }

    @Override
    public void onLoadMore() {
        getShopLists(1);
    }

    /**
     * ref is 0 for refresh and 1 for load-more. For example, after pages 1 to 3 a load-more asks
     * for page 4; if the reply is null or its "sta" is not "1", currentPage drops back to 3, so
     * the next attempt asks for 4 again.
     */
    private void getShopLists(final int ref) {
        // getListUrl is called immediately, on the caller's thread, while the chain is being
        // built.
        Observable.just(getListUrl())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // doOnSubscribe runs at subscription, before the request, so the page
                        // number is already set when the IO step reads it.
                        if (ref == 0) {
                            currentPage = 1;
                        }
                        if (ref == 1) {
                            currentPage++;
                        }
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String url) {
                        JSONObject result = null;
                        try {
                            Map<String, String> map = new HashMap<>();
                            // Pages are 10 rows each; a subclass adds its own fields through
                            // putSearchParams before the post.
                            map.put("size", String.valueOf(10));
                            map.put("page", String.valueOf(currentPage));
                            putSearchParams(map);
                            result = new JSONObject(OkHttpClientManager.post(url, map));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadingMore(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadingMore(false);
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        try {
                            // Both spinners are stopped here as well as in onCompleted and
                            // onError, so they stop on whichever path ends the load.
                            swipeToLoadLayout.setRefreshing(false);
                            swipeToLoadLayout.setLoadingMore(false);
                            if (json != null) {
                                if ("1".equals(json.getString("sta"))) {

                                    onPageLoaded(json, ref);
                                } else {
                                    // Only a load-more advanced the page, so only a load-more is
                                    // undone; a refresh stays at page 1.
                                    if (ref == 1) {
                                        currentPage--;
                                    }
                                    onLoadFailed(json);
                                }
                            } else if (ref == 1) {
                                currentPage--;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * The list endpoint; a subclass searching elsewhere returns its own.
     */
    protected String getListUrl() {
        return ApiConfig.URL_SHOP_LIST;
    }

    /**
     * Adds a subclass's search terms to the page request; the shop list adds none.
     */
    protected void putSearchParams(Map<String, String> map) {
    }

    /**
     * Puts a page with "sta" equal to "1" into the list (ref as in getShopLists).
     */
    protected void onPageLoaded(JSONObject json, int ref) throws JSONException {
        // Gson parses the whole reply into ShopVo, and its getWstore list supplies the page's
        // rows.
        ShopVo shopVo = new Gson().fromJson(json.toString(), ShopVo.class);
        ArrayList<MicroShopBean> wstore = shopVo.getWstore();
        if (ref == 0) {
            dataList.clear();
        }
        dataList.addAll(wstore);
        adapter.setData(dataList);
    }

    /**
     * Any other status; the shop list shows nothing.
     */
    protected void onLoadFailed(JSONObject json) throws JSONException {
    }

    @Override
    public void onClick(View view) {
        // The base class handles the click first; this switch then covers the back arrow and the
        // search box.
        super.onClick(view);
        Intent intent;
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.et_search:
                intent = new Intent(this, SearchHistoryAct.class);
                // Passing "shop" makes SearchHistoryAct open ShopListAct with the typed term.
                intent.putExtra(CommonString.TYPE, "shop");
                intent.putExtra("hint", "搜索店铺");
                startActivity(intent);
                break;
        }
    }
}
