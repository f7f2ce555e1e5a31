/*
 * Shows a search result list driven by the pull-to-refresh layout. Each refresh runs getServices,
 * which posts uid, fwlx and jstj on an IO thread and parses the reply; back on the main thread it
 * rebuilds dataList from the top and bottom parts of the answer and hands the list to
 * ThirdGroupAdapter. jstj and fwlx are read once in initIntent, so every refresh sends the same
 * words. Tapping the search text opens SearchHistoryAct to start a new search rather than editing
 * this one in place, and the back arrow closes the screen.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.freedom.yefeng.yfrecyclerview.YfListRecyclerView;
import com.evdevan.makerspace.adapter.ThirdGroupAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.AnalLogin;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.CommonString;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.GroupOrderBean;
import com.evdevan.university.universityofmicro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 企业服务搜索结果: the service group-buys of one service type ("fwlx") whose name holds the
 * searched words ("jstj"). Opened from the search screen in "company" mode (NewServiceActivity's
 * search box). It asks the service home's endpoint with the words filled in, and lists its top
 * and other group-buys one under the other; a row opens the group-buy's detail.
 */
public class NewGroupSearchListActivity extends BaseActivity implements OnRefreshListener {
    private ImageView iv_back;
    private TextView et_search;
    private SwipeToLoadLayout swipeToLoadLayout;
    private ThirdGroupAdapter groupAdapter;
    /**
     * Kept across refreshes and handed to the adapter each time. It is cleared only when a reply
     * with sta "1" arrives, so a failed refresh leaves the last good list in place.
     */
    private ArrayList<GroupOrderBean> dataList = new ArrayList<>();
    /**
     * Searched words and service type; a missing extra is sent as "".
     */
    private String jstj;
    private String fwlx;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list_search);
    }

    @Override
    protected void initIntent() {
        jstj = getIntent().getStringExtra("jstj");
        if (TextUtils.isEmpty(jstj)) {
            jstj = "";
        }
        fwlx = getIntent().getStringExtra("fwlx");
        if (TextUtils.isEmpty(fwlx)) {
            fwlx = "";
        }
    }

    @Override
    protected void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        et_search = (TextView) findViewById(R.id.et_search);
        et_search.setHint("搜索企业服务");
        // Shows the words that produced this list. The view is a plain TextView, so it cannot be
        // edited here; a tap on it opens a new search in onClick.
        et_search.setText(jstj);
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        // The endpoint answers the whole result at once, so there is no next page.
        swipeToLoadLayout.setLoadMoreEnabled(false);
        YfListRecyclerView swipe_target = (YfListRecyclerView) findViewById(R.id.swipe_target);
        swipe_target.setHasFixedSize(true);
        swipe_target.setLayoutManager(new LinearLayoutManager(this));
        // Null until the first answer, so the list shows its loading row meanwhile.
        groupAdapter = new ThirdGroupAdapter(this, null);
        swipe_target.setAdapter(groupAdapter);
        // Starts the refresh spinner at once. The fetch itself runs only from onRefresh.
        swipeToLoadLayout.setRefreshing(true);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        swipeToLoadLayout.setOnRefreshListener(this);
        // The activity's own onClick handles both views.
        et_search.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onRefresh() {
        getServices();
    }

    private void getServices() {
        // The endpoint URL only seeds the chain. bindToLifecycle stops delivery if the screen is
        // destroyed first, and the post runs on Schedulers.io(), so the network call stays off the
        // main thread.
        Observable.just(ApiConfig.GET_NEWSERVICE_INFO)
                .compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject object = null;
                        // Any failure, whether a network error or a body that is not JSON, is
                        // swallowed here and becomes a null JSONObject. onNext then reports that
                        // null as a network error.
                        try {
                            Map<String, String> params = new HashMap<>();
                            params.put("uid", preferenceConfig.getUid());
                            params.put("fwlx", fwlx);
                            params.put("jstj", jstj);
                            object = new JSONObject(OkHttpClientManager.post(s, params));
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
                        // The spinner is stopped in onNext, onCompleted and onError, so it stops
                        // on every path.
                        swipeToLoadLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeToLoadLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        try {
                            swipeToLoadLayout.setRefreshing(false);
                            // sta "1" means success. Any other value shows the server's err text
                            // and leaves dataList untouched.
                            if (json != null && "1".equals(json.getString("sta"))) {
                                dataList.clear();
                                // Top entries come first and the rest follow, so the list shows
                                // them in that order. Both parsers read the same JSON text.
                                dataList.addAll(AnalLogin.getTopNewServices(json.toString()));
                                dataList.addAll(AnalLogin.getBottomNewServices(json.toString()));
                                groupAdapter.setData(dataList);
                            } else if (json != null) {
                                showToast(json.optString("err"));
                            } else {
                                showToast("网络异常，请稍后重试");
                                // Passing the old, possibly empty list replaces the null the
                                // adapter started with, so after a failed first fetch the adapter
                                // no longer holds null.
                                groupAdapter.setData(dataList);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.et_search:
                // Searches again in the same service type.
                Intent intent = new Intent(this, SearchHistoryAct.class);
                // This screen is not finished, so it stays beneath the new search on the back
                // stack.
                intent.putExtra(CommonString.TYPE, "company");
                intent.putExtra("hint", "搜索企业服务");
                intent.putExtra("fwlx", fwlx);
                startActivity(intent);
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
