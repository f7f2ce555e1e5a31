/*
 * Shows the goods reviews for one order in a pull-to-refresh list that loads one page at a time.
 * The "orderid" intent extra is sent as "retailid", together with the current page number. A
 * refresh calls getLists(0), which resets to page 1 and replaces the shown rows. Load-more calls
 * getLists(1), which moves to the next page and appends its rows. Each request runs on the io
 * scheduler, and its result is applied on the main thread. Any outcome stops both the refresh and
 * the load-more spinners.
 */
package com.evdevan.makerspace.market.activity;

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

public class EvaluateGoodListActivity extends BaseActivity {

    private SwipeToLoadLayout swipeToLoadLayout;
    private String orderId;

    private EvaluateGoodAdapter evaluateGoodAdapter;
    /**
     * One-based page index that is sent with every request; it is reset to 1 by a refresh and
     * increased by one on each load-more.
     */
    private int currentPage=1;
    /**
     * Every row loaded so far across pages, in arrival order; the whole list is handed to the
     * adapter after each successful response.
     */
    private List<AssessmentGoodBean> lists = new ArrayList<AssessmentGoodBean>();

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

        ListView lv_evalate= (ListView) findViewById(R.id.swipe_target);
        evaluateGoodAdapter=new EvaluateGoodAdapter(this);
        lv_evalate.setAdapter(evaluateGoodAdapter);

        swipeToLoadLayout= (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        // No request is made here: getLists is only called from the listeners set in initLisener,
        // so the first page arrives through the refresh listener.
        swipeToLoadLayout.setRefreshing(true);
    }

    /**
     * ref 0 means refresh and ref 1 means load-more; any other value leaves the page unchanged and
     * appends the result.
     */
    private void getLists(final int ref){
        // doOnSubscribe runs when subscribe is called, before map runs on the io thread, so the
        // request reads the page already updated. Example: refresh sets it to 1, then two
        // load-mores send page 3.
        Observable.just(ApiConfig.EVALUATE_GOOD_LIST).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                if(ref==0){
                    currentPage=1;
                }
                if(ref==1){
                    currentPage++;
                }

            }
        }).compose(this.<String>bindToLifecycle()).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                // Runs on the io scheduler, so the blocking post keeps off the UI thread.
                JSONObject jsonObject=null;
                try {
                    Map<String,String> map=new HashMap<String,String>();
                    map.put("retailid",orderId);
                    map.put("page",String.valueOf(currentPage));
                    jsonObject=new JSONObject(OkHttpClientManager.post(s,map));
                } catch (Exception e) {
                    e.printStackTrace();
                    if(ref==1){
                        currentPage--;
                    }
                }
                // If the post or the JSON parse throws, the exception is swallowed and null goes
                // downstream, so onNext changes no rows.
                return jsonObject;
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
                    swipeToLoadLayout.setRefreshing(false);
                    swipeToLoadLayout.setLoadingMore(false);
                    // "1" in "sta" marks success; any other value, a missing key or a null result
                    // leaves the list as it was and steps a load-more's page back (for a null
                    // result map already did).
                    if(json!=null&&"1".equals(json.getString("sta"))){
                        Gson gson=new Gson();
                        // The anonymous TypeToken subclass keeps the generic element type, which
                        // erasure would otherwise drop, so Gson builds AssessmentGoodBean objects.
                        Type type=new TypeToken<List<AssessmentGoodBean>>() {}.getType();
                        List<AssessmentGoodBean> temps = gson.fromJson(json.getJSONArray("list").toString(), type);

                        // Only a refresh drops the old rows; a load-more keeps them and appends
                        // the new page after them.
                        if(ref==0){
                            lists.clear();
                        }

                        lists.addAll(temps);
                        evaluateGoodAdapter.setLists(lists);
                    }else if(json!=null&&ref==1){
                        currentPage--;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if(ref==1){
                        currentPage--;
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                getLists(0);
            }
        });
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getLists(1);
            }
        });

    }
}
