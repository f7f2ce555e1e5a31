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

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 店铺搜索结果：按关键字（"data"）搜索的店铺列表，点击搜索框重新搜索
 */
public class ShopListAct extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {
    private SwipeToLoadLayout swipeToLoadLayout;
    private YfListRecyclerView swipe_target;
    private TextView ed_search;//搜索
    private ImageView iv_back;//返回
    private String keyword;//搜索关键字
    private int currentPage = 1;
    private ArrayList<MicroShopBean> dataList = new ArrayList<>();
    private ShopListAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_list_search);
    }

    @Override
    protected void initIntent() {
        keyword = getIntent().getStringExtra("data");
    }

    @Override
    protected void initView() {
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        swipe_target = (YfListRecyclerView) findViewById(R.id.swipe_target);
        swipe_target.setHasFixedSize(true);
        swipe_target.setLayoutManager(new LinearLayoutManager(this));
        ed_search = (TextView) findViewById(R.id.et_search);
        ed_search.setHint("搜索店铺");
        ed_search.setText(keyword);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        adapter = new ShopListAdapter(this, dataList);
        swipe_target.setAdapter(adapter);
        getLocation(new OnLocaltionCallBackLisener() {
            @Override
            public void onLocation(BDLocation location) {
                adapter.setLocation(location.getLongitude(), location.getLatitude());
            }
        });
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
     * ref 0 刷新（第1页替换列表），ref 1 加载更多（追加下一页）
     */
    private void getShopLists(final int ref) {
        Observable.just(ApiConfig.URL_SHOP_LIST)
                .doOnSubscribe(new Action0() {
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
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String url) {
                        JSONObject result = null;
                        try {
                            Map<String, String> map = new HashMap<>();
                            map.put("size", String.valueOf(10));
                            map.put("page", String.valueOf(currentPage));
                            map.put("jstj", keyword == null ? "" : keyword);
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
                            swipeToLoadLayout.setRefreshing(false);
                            swipeToLoadLayout.setLoadingMore(false);
                            if (json != null) {
                                if ("1".equals(json.getString("sta"))) {
                                    ShopVo shopVo = new Gson().fromJson(json.toString(), ShopVo.class);
                                    ArrayList<MicroShopBean> wstore = shopVo.getWstore();
                                    if (ref == 0) {
                                        dataList.clear();
                                    }
                                    dataList.addAll(wstore);
                                    adapter.setData(dataList);
                                } else {
                                    showToast(json.getString("err"));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.et_search:
                // 搜索界面会打开新的结果页，这里关闭本页
                Intent intent = new Intent(this, SearchHistoryAct.class);
                intent.putExtra(CommonString.TYPE, "shop");
                intent.putExtra("hint", "搜索店铺");
                startActivity(intent);
                finish();
                break;
        }
    }
}
