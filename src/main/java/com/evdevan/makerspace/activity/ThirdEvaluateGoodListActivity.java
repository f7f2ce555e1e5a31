/*
 * Shows the goods of one order that can be evaluated, loaded page by page from the server.
 * Pull-to-refresh and load-more both call getLists with a flag, 0 to reload from page 1 and 1 to
 * fetch the next page. The shared currentPage counter is set before each request and stepped back
 * when a load-more brings nothing. The POST runs on an io thread, and on the main thread the
 * parsed items are merged into lists and handed to the adapter.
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

public class ThirdEvaluateGoodListActivity extends BaseActivity {
    private SwipeToLoadLayout swipeToLoadLayout;
    /**
     * 1-based page number sent with each request; refresh resets it to 1.
     */
    private int currentPage = 1;
    /**
     * All items shown so far; a refresh clears it, and a load-more appends to it.
     */
    private List<AssessmentGoodBean> lists = new ArrayList<>();
    private EvaluateGoodAdapter evaluateGoodAdapter;
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate_goodlist);

    }

    @Override
    protected void initIntent() {
        // Sent to the server as "retailid" with every page request.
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
        // The list opens in the refreshing state, and every load clears that state once a result
        // or an error arrives.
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
                // Flag 0: reset to page 1 and replace the list.
                getLists(0);
            }
        });
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Flag 1: request the next page and append to the list.
                getLists(1);
            }
        });
    }

    private void getLists(final int ref) {
        Observable.just(ApiConfig.THIRD_EVALUATE_GOOD_LIST)
                .doOnSubscribe(new Action0() {
                    // Runs at subscribe time, before the request, so the map step reads the
                    // updated page. The counter moves forward even if that request then returns
                    // nothing; onNext steps it back when a load-more fails or is refused.
                    @Override
                    public void call() {
                        if (ref == 0) {
                            currentPage = 1;
                        }
                        if (ref == 1) {
                            currentPage++;
                        }
                    }
                })
                .compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject jsonObject = null;
                        try {
                            Map<String, String> map = new HashMap<>();
                            map.put("retailid", orderId);
                            map.put("page", String.valueOf(currentPage));
                            String result = OkHttpClientManager.post(s, map);
                            jsonObject = new JSONObject(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // null when the request or the JSON parse failed; onNext treats null as no
                        // data.
                        return jsonObject;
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
                    public void onNext(JSONObject jsonObject) {
                        try {
                            swipeToLoadLayout.setRefreshing(false);
                            swipeToLoadLayout.setLoadingMore(false);
                            // Example: on page 3 a load-more moves to 4; a null reply steps it
                            // back to 3, so the next load-more asks for 4 again.
                            if (jsonObject == null && ref == 1) {
                                currentPage--;
                            }
                            if (jsonObject != null) {
                                // Only sta "1" changes the list. Any other status leaves the shown
                                // items unchanged and steps a load-more's page back.
                                if ("1".equals(jsonObject.getString("sta"))) {
                                    Gson gson = new Gson();
                                    Type type = new TypeToken<List<AssessmentGoodBean>>() {
                                    }.getType();
                                    // The "list" array is turned into beans with Gson; a missing
                                    // array throws and falls into the catch below.
                                    List<AssessmentGoodBean> temps = gson.fromJson(jsonObject.getJSONArray("list").toString(), type);
                                    if (ref == 0) {
                                        lists.clear();
                                    }
                                    // The same list object is passed to the adapter after each
                                    // change.
                                    lists.addAll(temps);
                                    evaluateGoodAdapter.setLists(lists);
                                } else if (ref == 1) {
                                    currentPage--;
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // An exception while reading a load-more reply also steps the page
                            // back, so that page is requested again next time.
                            if (ref == 1) {
                                currentPage--;
                            }
                        }
                    }
                });
    }
}
