/*
 * Shows group-buy items filtered by an optional business uid, with pull-to-refresh and load-more
 * paging. Every fetch posts to one endpoint with page and business_uid set and the sort and filter
 * fields left empty. The post runs on an IO thread, and the results merge into dataList on the
 * main thread. The page counter moves forward before a load-more and steps back on any outcome
 * short of a fully successful response. A tap on the search field opens the search history screen,
 * and a tap on an item opens its detail.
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

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.freedom.yefeng.yfrecyclerview.YfListInterface;
import com.freedom.yefeng.yfrecyclerview.YfListRecyclerView;
import com.google.gson.Gson;
import com.evdevan.makerspace.adapter.GroupListAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.CommonString;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.GroupListVo;
import com.evdevan.university.universityofmicro.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 团购搜索列表
 */
public class GroupListSearchActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener,
        YfListInterface.OnItemClickListener {
    private ImageView iv_back;
    private TextView et_search;
    private SwipeToLoadLayout swipeToLoadLayout;
    private YfListRecyclerView swipe_target;
    private GroupListAdapter groupListAdapter;
    /**
     * Handed to the adapter in initView. onNext clears it on refresh and appends each page to it.
     */
    private ArrayList<GroupListVo.ListBean> dataList = new ArrayList<>();
    /**
     * Page requested next: 1 after a refresh, raised before each load-more, lowered again if that
     * load-more fails.
     */
    private int currentPage = 1;
    /**
     * Set to an empty string when the extra is absent or empty, so the request never sends null.
     */
    private String business_uid;
    /**
     * One Gson instance, reused to parse every response.
     */
    private Gson gson = new Gson();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list_search);
    }

    /**
     * 初始化intent
     */
    @Override
    protected void initIntent() {
        business_uid = getIntent().getStringExtra("business_uid");
        if (TextUtils.isEmpty(business_uid)) {
            business_uid = "";
        }
    }

    /**
     * 初始化view
     */
    @Override
    protected void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        swipe_target = (YfListRecyclerView) findViewById(R.id.swipe_target);
        swipe_target.setHasFixedSize(true);
        swipe_target.setLayoutManager(new LinearLayoutManager(this));
        et_search = (TextView) findViewById(R.id.et_search);
        // A tap on this field opens the search history screen through onClick.
        et_search.setHint("搜索团购信息");
        groupListAdapter = new GroupListAdapter(this, dataList);
        swipe_target.setAdapter(groupListAdapter);
        // The refresh indicator is shown from the start; onNext, onCompleted and onError turn it
        // off.
        swipeToLoadLayout.setRefreshing(true);
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {

    }

    /**
     * 监听时间监听器(刷新、加载更多、item单击)
     */
    @Override
    protected void initLisener() {
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        groupListAdapter.setOnItemClickListener(this);
        // The activity itself handles these taps in onClick.
        et_search.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    /**
     * 获取C端数据
     * @param ref 刷新加载更多标记，0为刷新，1为加载更多
     */
    private void getCData(final int ref) {
        // Only emits the URL. The post runs in map, after observeOn has switched to the IO
        // scheduler.
        Observable.just(ApiConfig.URL_C_GROUP_ALL_LIST)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        /**刷新标记**/
                        if (ref == 0) {
                            currentPage = 1;
                        }
                        /**加载更多标记**/
                        if (ref == 1) {
                            currentPage++;
                        }
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        // Failures are caught and turned into null, which onNext counts as a
                        // failed load.
                        JSONObject object = null;
                        try {
                            /**C端数据请求**/
                            HashMap<String, String> params = new HashMap<>();
                            params.put("page", String.valueOf(currentPage));
                            params.put("jstj", "");
                            params.put("sort", "");
                            params.put("sorttype", "");
                            params.put("usertype", "");
                            // business_uid is the only filter sent; the sort fields and the rest
                            // are sent empty.
                            params.put("business_uid", business_uid);
                            params.put("type", "");

                            object = new JSONObject(com.evdevan.makerspace.net.OkHttpClientManager.post(s, params));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return object;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    // Stops both indicators when the stream ends, as onError does when it fails.
                    @Override
                    public void onCompleted() {
                        /**取消刷新**/
                        swipeToLoadLayout.setRefreshing(false);
                        /**取消加载更多**/
                        swipeToLoadLayout.setLoadingMore(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        /**取消刷新**/
                        swipeToLoadLayout.setRefreshing(false);
                        /**取消加载更多**/
                        swipeToLoadLayout.setLoadingMore(false);
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        try {
                            /**取消刷新**/
                            swipeToLoadLayout.setRefreshing(false);
                            /**取消加载更多**/
                            swipeToLoadLayout.setLoadingMore(false);
                            // Success needs a non-null response, sta "1" as a string and a parsed
                            // sta of 1. Only then does the method return before the rollback
                            // below. Anything else falls through, including an exception such as a
                            // missing list.
                            if (null != json) {
                                String sta = json.getString("sta");
                                if ("1".equals(sta)) {
                                    GroupListVo groupListVo = gson.fromJson(json.toString(), GroupListVo.class);
                                    if (groupListVo.getSta() == 1) {
                                        swipeToLoadLayout.setRefreshing(false);
                                        /**获取结果集**/
                                        ArrayList<GroupListVo.ListBean> list = groupListVo.getList();
                                        /**刷新清除数据**/
                                        if (ref == 0) {
                                            // Refresh replaces earlier pages; load-more appends to
                                            // them.
                                            dataList.clear();
                                        }
                                        /**结果集加入dataList**/
                                        dataList.addAll(list);
                                        /**数据设置到recycleview**/
                                        groupListAdapter.setData(dataList);
                                        return;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        /**加载更多失败，页码回退**/
                        if (ref == 1) {
                            currentPage--;
                        }
                    }
                });


    }

    /**
     * 刷新时
     */
    @Override
    public void onRefresh() {
        // ref 0 resets paging and replaces the list.
        getCData(0);
    }

    /**
     * 加载更多时
     */
    @Override
    public void onLoadMore() {
        // ref 1 asks for the page after the last one loaded.
        getCData(1);
    }

    /**
     * item单击监听
     * @param view
     * @param o item数据
     */
    @Override
    public void onItemClick(View view, Object o) {
        GroupListVo.ListBean listBean = (GroupListVo.ListBean) o;
        Intent intent = new Intent();
        intent.setClass(this, GroupDetailActivity.class);
        // Only "orderid" is passed to the detail screen here.
        intent.putExtra("orderid", listBean.getId());
        startActivity(intent);
    }

    /**
     * 单击事件
     * @param view 点击view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.et_search:
                Intent intent = new Intent(this, SearchHistoryAct.class);
                // Tells the history screen to search group-buy entries and which hint to show.
                intent.putExtra(CommonString.TYPE, "group");
                intent.putExtra("hint", "搜索团购信息");
                startActivity(intent);
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
