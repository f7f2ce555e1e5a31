/*
 * Shows the signed-in user's market orders as a paged list with pull-to-refresh and load-more.
 * Both gestures call getMarketOrders, which picks the page number, posts the request off the main
 * thread and then updates the shared bGoodList on the main thread. A refresh replaces the list
 * with page 1, and a load-more appends the next page. Tapping a row opens the order detail screen,
 * passing the row's id under the "qrcode" extra.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.freedom.yefeng.yfrecyclerview.FullyLinearLayoutManager;
import com.freedom.yefeng.yfrecyclerview.YfListInterface;
import com.freedom.yefeng.yfrecyclerview.YfListRecyclerView;
import com.google.gson.Gson;
import com.evdevan.makerspace.adapter.MyMarketAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.MarketRetailVo;
import com.evdevan.university.universityofmicro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Holds the current page and the list that backs the adapter; both are read and changed only
 * through getMarketOrders.
 */
public class DaPengMyMarketOrderActivity extends BaseActivity {

    private SwipeToLoadLayout swipeToLoadLayout;
    private YfListRecyclerView swipe_target;
    private MyMarketAdapter myMarketAdapter;

    private Gson gson = new Gson();
    /**
     * The same list instance goes to the adapter and is passed to setData again after each change,
     * so it must be changed in place and never reassigned.
     */
    private ArrayList<MarketRetailVo.MarketListBean> bGoodList = new ArrayList<>();
    /**
     * Page number of the last requested page; it starts at 1 and is reset or advanced before each
     * request, and a failed load-more steps it back.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mymarket_order);
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("自由购订单");

        swipeToLoadLayout = findViewById(R.id.swipeToLoadLayout);
        swipe_target = findViewById(R.id.swipe_target);
        // Vertical, non-reversed layout, so the rows run top to bottom in the order the server
        // returns them.
        swipe_target.setLayoutManager(new FullyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        swipeToLoadLayout.setRefreshing(true);
        myMarketAdapter = new MyMarketAdapter(this, bGoodList);
        swipe_target.setAdapter(myMarketAdapter);

        swipeToLoadLayout.setRefreshing(true);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A mode of 0 means refresh: page 1, and the list is replaced.
                getMarketOrders(0);
            }
        });

        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A mode of 1 means load more: the next page is appended.
                getMarketOrders(1);
            }
        });

        myMarketAdapter.setOnItemClickListener(new YfListInterface.OnItemClickListener<MarketRetailVo.MarketListBean>() {
            @Override
            public void onItemClick(View view, MarketRetailVo.MarketListBean item) {
                Intent intent = new Intent(DaPengMyMarketOrderActivity.this, detailScreen());
                intent.putExtra("qrcode", item.getId());
                startActivity(intent);
            }
        });
    }

    /** The market's orders endpoint; the school market's list overrides it. */
    protected String listUrl() {
        return ApiConfig.DAPENG_MY_MARKET_ORDERS;
    }

    /** The screen a row opens with its id as "qrcode". */
    protected Class<?> detailScreen() {
        return DaPengBScanFreeOrderDetail.class;
    }

    /**
     * Any ref other than 0 or 1 leaves currentPage unchanged but still appends the result.
     * doOnSubscribe runs when the chain is subscribed, before the IO map reads currentPage, so the
     * page number is always set first. For example, a refresh sets page 1, two load-mores then
     * request pages 2 and 3, and the next refresh goes back to 1.
     */
    private void getMarketOrders(int ref) {
        Observable.just(listUrl()).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                if (ref == 0) {
                    currentPage = 1;
                } else if (1 == ref) {
                    currentPage++;
                }
            }
        }).compose(this.<String>bindToLifecycle()).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String url) {
                JSONObject object = null;
                try {
                    Map<String, String> map = new HashMap<>();
                    map.put("uid",preferenceConfig.getUid());
                    // Sent with every request, together with the stored uid and shop id and the
                    // chosen page.
                    map.put("type", "2");
                    map.put("shopid", preferenceConfig.getShopId());
                    map.put("page", String.valueOf(currentPage));
                    object = new JSONObject(OkHttpClientManager.post(url, map));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A failed post or unparsable reply yields null, which onNext then treats as "no
                // data".
                return object;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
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
                    // The spinners are stopped first, so they stop even when the reply is rejected
                    // or parsing throws.
                    swipeToLoadLayout.setRefreshing(false);
                    swipeToLoadLayout.setLoadingMore(false);
                    if (json != null && "1".equals(json.getString("sta"))) {
                        MarketRetailVo retailListVo = gson.fromJson(json.toString(), MarketRetailVo.class);
                        // The list is cleared only after a successful reply, so a failed refresh
                        // keeps the rows already shown.
                        if (ref == 0) {
                            bGoodList.clear();
                        }
                        bGoodList.addAll(retailListVo.getList());
                        myMarketAdapter.setData(bGoodList);
                    } else if (ref == 1) {
                        currentPage--;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (ref == 1) {
                        currentPage--;
                    }
                }
            }
        });
    }
}
