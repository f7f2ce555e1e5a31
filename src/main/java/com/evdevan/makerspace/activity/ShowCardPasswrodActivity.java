/*
 * Loads the user's bought but unbound shopping cards in one request and shows them below a fixed
 * header row in BindMyCardAdapter. getPayNoBind is the single loader: initData calls it with the
 * loading dialog, and pull-to-refresh calls it without. Each successful reply replaces the
 * contents of cardLists, the list object the adapter was built with, rather than creating a new
 * list.
 */
package com.evdevan.makerspace.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.freedom.yefeng.yfrecyclerview.FullyLinearLayoutManager;
import com.freedom.yefeng.yfrecyclerview.YfListRecyclerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdevan.makerspace.adapter.BindMyCardAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.MyCardBean;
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
 * 已购买的购物卡: the cards the user bought and has not bound yet (GET_PAY_NOBIND_CARD), with card
 * number and password, to copy and give away or to bind to this account (BindMyCardAdapter, which
 * calls getPayNoBind(0) after a bind).
 */
public class ShowCardPasswrodActivity extends BaseActivity {
    private SwipeToLoadLayout swipeToLoadLayout;
    private YfListRecyclerView swipe_target;
    private BindMyCardAdapter bindMyCardAdapter;
    /**
     * Created once and only ever cleared and refilled, never reassigned, because the adapter was
     * built with this instance.
     */
    private ArrayList<MyCardBean.ListBean> cardLists = new ArrayList<>();
    /**
     * Reused for every parse of the "list" array.
     */
    private Gson gson = new Gson();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_card_password);
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("已购买的购物卡");
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        swipe_target = (YfListRecyclerView) findViewById(R.id.swipe_target);
        swipe_target.setLayoutManager(new FullyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        bindMyCardAdapter = new BindMyCardAdapter(this, cardLists);
        //头部：一键绑定全部未绑定的卡
        bindMyCardAdapter.addHeader("");
        swipe_target.setAdapter(bindMyCardAdapter);
        // Only pull-to-refresh is used; the request has no paging parameters and returns the whole
        // list at once.
        swipeToLoadLayout.setLoadMoreEnabled(false);
    }

    @Override
    protected void initData() {
        getPayNoBind(0);
    }

    @Override
    protected void initLisener() {
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // ref 1 skips the loading dialog because the swipe indicator already shows
                // progress.
                getPayNoBind(1);
            }
        });
    }

    /**
     * 获取已购买未绑定的购物卡
     *
     * @param ref 0：加载（显示加载框），1：下拉刷新
     */
    public void getPayNoBind(final int ref) {
        Observable.just(ApiConfig.GET_PAY_NOBIND_CARD)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // doOnSubscribe runs on the subscribing main thread, so the dialog may be
                        // shown here. The post in map runs on an IO thread after
                        // observeOn(Schedulers.io()).
                        if (ref == 0) {
                            showLoadDialog();
                        }
                    }
                })
                .compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        // A failed post or parse is swallowed and returns null, which onNext
                        // reports as a network failure.
                        JSONObject json = null;
                        try {
                            Map<String, String> map = new HashMap<>();
                            map.put("tok", preferenceConfig.getToken());
                            map.put("uid", preferenceConfig.getUid());
                            json = new JSONObject(OkHttpClientManager.post(s, map));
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
                        // Every terminal callback, like onNext, both dismisses the dialog and
                        // stops the refresh spinner, so whichever one this ref started is ended.
                        dismissDialog();
                        swipeToLoadLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                        swipeToLoadLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        try {
                            dismissDialog();
                            swipeToLoadLayout.setRefreshing(false);
                            if (json != null && "1".equals(json.getString("sta"))) {
                                // If "list" is missing or malformed, an exception is thrown before
                                // clear(), so the cards already shown stay. On success the old
                                // rows are replaced, not appended: a refresh returning two cards
                                // after five leaves two.
                                ArrayList<MyCardBean.ListBean> list = gson.fromJson(json.getJSONArray("list").toString(),
                                        new TypeToken<ArrayList<MyCardBean.ListBean>>() {
                                        }.getType());
                                cardLists.clear();
                                cardLists.addAll(list);
                                // The same list is handed to setData again after the in-place
                                // change so the adapter redraws.
                                bindMyCardAdapter.setData(cardLists);
                            } else if (json != null) {
                                showToast(json.getString("err"));
                            } else {
                                showToast("获取购物卡失败，请检查网络");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
