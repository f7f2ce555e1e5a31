/*
 * Shows a paged list of goods evaluations for one order, loaded from the server with
 * pull-to-refresh and load-more. The order id comes from the launching intent. Both swipe gestures
 * call getLists with a mode flag that decides whether the page counter resets or advances. Each
 * request posts the order id, page and shop id on the IO scheduler. The JSON reply is parsed on
 * the main thread, and the accumulated list is either replaced or extended before it goes to the
 * adapter.
 */
package com.evdevan.makerspace.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdevan.makerspace.adapter.EvaluateGoodAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.market.vo.AssessmentGoodBean;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.university.universityofmicro.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DaPengEvaluateGoodListActivity extends BaseActivity {

    private SwipeToLoadLayout swipeToLoadLayout;
    private EvaluateGoodAdapter evaluateGoodAdapter;
    /**
     * Read once from the "orderid" intent extra and sent as the "retailid" parameter on every page
     * request.
     */
    private String orderId;
    /**
     * One-based page number shared between the subscribe step and the request body; getLists
     * adjusts it just before each post.
     */
    private int currentPage = 1;
    /**
     * Holds every page loaded since the last refresh; the adapter is handed this same list after
     * each successful page.
     */
    private List<AssessmentGoodBean> lists = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate_goodlist);
    }

    @Override
    protected void initIntent() {
        orderId = getIntent().getStringExtra("orderid");
    }

    @Override
    protected void initView() {
        setMiddleTitle("商品评价");
        setBackEnable();
        ListView lv_evalate = (ListView) findViewById(R.id.swipe_target);
        evaluateGoodAdapter = new EvaluateGoodAdapter(this);
        lv_evalate.setAdapter(evaluateGoodAdapter);
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        // initData is empty and getLists has no caller besides the swipe listeners, so pages are
        // only fetched through those listeners; this call puts the layout into its refreshing
        // state.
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
                // Mode 0 restarts from page 1 and replaces the list.
                getLists(0);
            }
        });
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Mode 1 asks for the next page and appends it.
                getLists(1);
            }
        });
    }

    /**
     * ref selects the paging mode: 0 for refresh, 1 for load more, and any other value leaves
     * currentPage as it is and appends. Example: starting on page 1, two load-mores request pages
     * 2 and 3; a refresh then requests page 1 again and clears the earlier rows.
     */
    private void getLists(final int ref) {
        Observable.just(ApiConfig.DAPENG_EVALUATE_GOOD_LIST)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Runs on subscription, before the map step builds the request, so the
                        // post below always reads the updated page number.
                        if (ref == 0) currentPage = 1;
                        if (ref == 1) currentPage++;
                    }
                })
                .compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        // Runs on the IO scheduler; any network or JSON failure is only printed,
                        // and null is passed downstream instead of an error.
                        JSONObject object = null;
                        try {
                            Map<String, String> map = new HashMap<>();
                            map.put("retailid", orderId);
                            map.put("page", currentPage + "");
                            // The shop id is read from DapengMarketActivity's static field at the
                            // moment each request is built.
                            map.put("shopid", DapengMarketActivity.shopId);
                            object = new JSONObject(OkHttpClientManager.post(s, map));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return object;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        // Both indicators are cleared on completion, on error and on each result,
                        // so whichever gesture started the request stops spinning.
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadingMore(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (ref == 1) currentPage--;
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadingMore(false);
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        try {
                            swipeToLoadLayout.setRefreshing(false);
                            swipeToLoadLayout.setLoadingMore(false);
                            // A null object from a failed request, or a "sta" other than "1",
                            // leaves the list and adapter untouched.
                            if (json != null && "1".equals(json.getString("sta"))) {
                                Gson gson = new Gson();
                                Type type = new TypeToken<List<AssessmentGoodBean>>() {
                                }.getType();
                                List<AssessmentGoodBean> temps = gson.fromJson(json.getJSONArray("list").toString(), type);
                                // Older rows are dropped only after the new page has parsed, so a
                                // refresh that fails keeps the previous rows on screen.
                                if (ref == 0) {
                                    lists.clear();
                                }
                                lists.addAll(temps);
                                evaluateGoodAdapter.setLists(lists);
                            } else if (ref == 1) {
                                currentPage--;
                            }
                        } catch (Exception e) {
                            if (ref == 1) currentPage--;
                            e.printStackTrace();
                        }
                    }
                });

    }

}
