/*
 * Wallet and record requests each post tok and uid from preferenceConfig on the io thread and hand
 * the parsed JSONObject to the main thread, with a null result when the call or the parse fails.
 * getRecords writes into swipeToLoadLayout and moneyRecordAdapter, so initRecordList must have run
 * before the first result arrives. The records list and currentPage are state shared by every page
 * request: the first page replaces the list, and each later page appends to it.
 */
package com.evdevan.makerspace.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.freedom.yefeng.yfrecyclerview.FullyLinearLayoutManager;
import com.freedom.yefeng.yfrecyclerview.YfListRecyclerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdevan.makerspace.adapter.MoneyRecordAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.MoneyRecordBean;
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
 * What MyMoneyActivity and MyGoldIngotAct share (layout activity_wallet_records): the wallet
 * (USER_WALLET_INFO) shown in the screen's header, and the records of getRecordUrl() a page at a
 * time below it; pull down reloads both, pull up loads the next page.
 */
public abstract class BaseWalletActivity extends BaseActivity {
    /**
     * Set only by initRecordList; every records result turns off both its refresh and load-more
     * spinners.
     */
    private SwipeToLoadLayout swipeToLoadLayout;
    private MoneyRecordAdapter moneyRecordAdapter;
    /**
     * The same list instance is given to the adapter at construction and again to setData, and it
     * is only ever cleared or appended to.
     */
    private ArrayList<MoneyRecordBean> records = new ArrayList<>();
    /**
     * 1-based page sent as "page"; moved forward before each next-page request and moved back when
     * that page is empty or fails, so it always names the last page shown.
     */
    private int currentPage = 1;
    private Gson gson = new Gson();

    /**
     * 记录列表的接口
     */
    protected abstract String getRecordUrl();

    /**
     * 钱包信息（coin、redenvelopes、cardmoney、ifset）
     */
    protected abstract void onWalletInfo(JSONObject json) throws JSONException;

    /**
     * 在initView中调用：列表和它上方的头部
     */
    protected void initRecordList(View headerView) {
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        YfListRecyclerView swipe_target = (YfListRecyclerView) findViewById(R.id.swipe_target);
        swipe_target.setLayoutManager(new FullyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        moneyRecordAdapter = new MoneyRecordAdapter(records);
        moneyRecordAdapter.setHeaderView(headerView);
        swipe_target.setAdapter(moneyRecordAdapter);
        // Pull down reloads the wallet and restarts the records at page 1.
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                getWalletInfo();
                getRecords(0);
            }
        });
        // Pull up asks for the page after currentPage.
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getRecords(1);
            }
        });
    }

    @Override
    protected void initData() {
        getWalletInfo();
        getRecords(0);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // 充值、提现、设置密码后返回，重新读取
        getWalletInfo();
        getRecords(0);
    }

    /**
     * 获取我的钱包
     */
    protected void getWalletInfo() {
        // Any exception here, including a body that is not JSON, leaves json null; onNext then
        // does nothing and shows no toast.
        Observable.just(ApiConfig.USER_WALLET_INFO)
                .compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject json = null;
                        try {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("tok", preferenceConfig.getToken());
                            params.put("uid", preferenceConfig.getUid());
                            json = new JSONObject(OkHttpClientManager.post(s, params));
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

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(JSONObject json) {
                        try {
                            // "sta" equal to "1" marks success and the whole response goes to the
                            // subclass; any other value shows the server's "err" text.
                            if (json != null && "1".equals(json.getString("sta"))) {
                                onWalletInfo(json);
                            } else if (json != null) {
                                showToast(json.getString("err"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 获取记录
     *
     * @param ref 0：第一页，1：下一页
     */
    protected void getRecords(final int ref) {
        // The page is picked in doOnSubscribe, before the io thread reads currentPage in map.
        // Example: with currentPage 3, ref 1 sends page 4; an empty list steps it back to 3 and
        // shows a toast, so the next pull asks for 4 again.
        Observable.just(getRecordUrl())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        if (ref == 0) {
                            currentPage = 1;
                        } else {
                            currentPage++;
                        }
                    }
                })
                .compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject json = null;
                        try {
                            Map<String, String> params = new HashMap<>();
                            params.put("tok", preferenceConfig.getToken());
                            params.put("uid", preferenceConfig.getUid());
                            params.put("page", String.valueOf(currentPage));
                            json = new JSONObject(OkHttpClientManager.post(s, params));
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
                        // Spinners are cleared on every path, so the layout is not left spinning
                        // after completion, an error or a result.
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
                            if (json != null && "1".equals(json.getString("sta"))) {
                                // The "list" array is parsed with Gson into MoneyRecordBean items
                                // through a TypeToken for the generic list type.
                                ArrayList<MoneyRecordBean> list = gson.fromJson(json.getJSONArray("list").toString(),
                                        new TypeToken<ArrayList<MoneyRecordBean>>() {
                                        }.getType());
                                // A first page replaces the records; a next page is appended, and
                                // an empty next page still adds nothing but rolls the page back.
                                if (ref == 0) {
                                    records.clear();
                                } else if (list.isEmpty()) {
                                    currentPage--;
                                    showToast("没有更多了");
                                }
                                records.addAll(list);
                                moneyRecordAdapter.setData(records);
                            } else if (ref != 0) {
                                currentPage--;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
