/*
 * Lists a shop's goods a page at a time for the keyword and first-level category taken from the
 * intent. Pull-to-refresh reloads page 1 and load-more appends the next page. Each load posts the
 * page, keyword, category and the subclass's shop parameters to getListUrl on the io thread. On
 * the main thread the reply's "list" is merged into dataList, which is handed to the adapter.
 * currentPage is the paging state: it is set or advanced when a load is subscribed, and stepped
 * back when a load-more reply fails. Row taps open the detail page, the cart icon posts one unit
 * and calls refreshCart on success, and the search box reopens the shop's search page.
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
import com.freedom.yefeng.yfrecyclerview.YfListAdapter;
import com.freedom.yefeng.yfrecyclerview.YfListInterface;
import com.freedom.yefeng.yfrecyclerview.YfListRecyclerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.market.adapter.SchoolGoodsListAdapter;
import com.evdevan.makerspace.market.vo.SchoolHomeItemBean;
import com.evdevan.makerspace.net.OkHttpClientManager;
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
 * 店铺内搜索的商品列表（大鹏 DaPengSchoolGoodsListAct 与校园超市的商品列表可共用）：按关键字（"data"）和
 * 一级分类（"value"）分页列出本店商品，下拉刷新、上拉加载；点击行看商品详情，购物车图标加入一件，
 * 点搜索框回到本店的搜索页。子类给出列表接口、店铺参数、加购物车接口、详情页和搜索页。
 */
public abstract class BaseGoodsListAct extends BaseActivity implements OnRefreshListener, OnLoadMoreListener,
        SchoolGoodsListAdapter.OnAddCartLisener {
    /**
     * Shows both the refresh and load-more indicators; every list reply, error or completion
     * clears both.
     */
    private SwipeToLoadLayout swipeToLoadLayout;
    private TextView ed_search;
    private ImageView iv_back;
    /**
     * Read from the "data" extra; may be null, in which case jstj is sent as an empty string.
     */
    private String keyword;
    /**
     * Read from the "value" extra; sent as yjfl and handed back to the search page as "data".
     */
    private String yjfl;
    /**
     * The 1-based page last requested: after a refresh it is 1 and two load-mores make it 3; if
     * the second of those fails it drops back to 2.
     */
    private int currentPage = 1;
    /**
     * Backing list for the adapter: a refresh clears it, a load-more appends to it.
     */
    private ArrayList<SchoolHomeItemBean> dataList = new ArrayList<>();
    private YfListAdapter<SchoolHomeItemBean> adapter;

    /**
     * 商品列表（参数 page, sort, sorttype, jstj, yjfl 和店铺参数，返回 list）
     */
    protected abstract String getListUrl();

    /**
     * 加入购物车（参数 uid, num, retailid 和店铺参数）
     */
    protected abstract String getAddCartUrl();

    /**
     * 列表和加购物车都带上本店的店铺参数
     */
    protected abstract void putShopParams(Map<String, String> params);

    /**
     * 商品详情页（读 "orderid"）
     */
    protected abstract Class<?> getDetailClass();

    /**
     * 本店的搜索页（读 "data" = 一级分类）
     */
    protected abstract Class<?> getSearchClass();

    /**
     * 加入购物车成功后刷新店铺的购物车
     */
    protected abstract void refreshCart();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_list_search);
    }

    @Override
    protected void initIntent() {
        // initView puts keyword into the search box, so this must run before initView.
        keyword = getIntent().getStringExtra("data");
        yjfl = getIntent().getStringExtra("value");
    }

    @Override
    protected void initView() {
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        YfListRecyclerView swipe_target = (YfListRecyclerView) findViewById(R.id.swipe_target);
        swipe_target.setHasFixedSize(true);
        swipe_target.setLayoutManager(new LinearLayoutManager(this));
        ed_search = (TextView) findViewById(R.id.et_search);
        ed_search.setHint("搜索商品");
        ed_search.setText(keyword);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        // createAdapter is the subclass hook; the adapter is built over dataList, the same list
        // later passed to setData.
        adapter = createAdapter(dataList);
        swipe_target.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // Only shows the refresh state; the layout reports it to onRefresh, the listener
        // registered in initLisener, so the first page loads as a refresh.
        swipeToLoadLayout.setRefreshing(true);
    }

    @Override
    protected void initLisener() {
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        ed_search.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        adapter.setOnItemClickListener(new YfListInterface.OnItemClickListener<SchoolHomeItemBean>() {
            @Override
            public void onItemClick(View view, SchoolHomeItemBean item) {
                // The detail page reads "orderid", but the value passed is the goods item's id.
                Intent intent = new Intent(BaseGoodsListAct.this, getDetailClass());
                intent.putExtra("orderid", item.getId());
                startActivity(intent);
            }
        });
    }

    /**
     * 列表的 adapter，行里的购物车图标交给 onAddCartClick；默认 SchoolGoodsListAdapter，
     * 第三方店铺用 ThirdGoodsListAdapter
     */
    protected YfListAdapter<SchoolHomeItemBean> createAdapter(ArrayList<SchoolHomeItemBean> data) {
        SchoolGoodsListAdapter schoolGoodsListAdapter = new SchoolGoodsListAdapter(data);
        // The row cart icon calls back onAddCartClick on this activity; an overriding
        // createAdapter has to set its own adapter's listener the same way.
        schoolGoodsListAdapter.setOnAddCartLisener(this);
        return schoolGoodsListAdapter;
    }

    @Override
    public void onRefresh() {
        getGoodsLists(0);
    }

    @Override
    public void onLoadMore() {
        getGoodsLists(1);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.et_search:
                // The search screen opens a new list, so this one closes.
                Intent intent = new Intent(this, getSearchClass());
                // Only the category goes back to the search page; the current keyword is not
                // passed on.
                intent.putExtra("data", yjfl);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * ref 0: page 1 replaces the list; ref 1: the next page is appended.
     */
    private void getGoodsLists(final int ref) {
        // doOnSubscribe runs at subscription, before the io-thread map reads currentPage, so the
        // page number is settled before the request is built. bindToLifecycle ends the chain with
        // the activity's lifecycle.
        Observable.just(getListUrl()).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                if (ref == 0) {
                    currentPage = 1;
                } else if (ref == 1) {
                    currentPage++;
                }
            }
        }).compose(this.<String>bindToLifecycle()).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String url) {
                // Stays null on any network or parse failure; onNext then reports it as a network
                // error.
                JSONObject json = null;
                try {
                    Map<String, String> map = new HashMap<>();
                    map.put("page", String.valueOf(currentPage));
                    map.put("sort", "1");
                    map.put("sorttype", "1");
                    map.put("jstj", keyword == null ? "" : keyword);
                    map.put("yjfl", yjfl == null ? "" : yjfl);
                    // Called after the common keys, so any key the subclass puts with the same
                    // name replaces them.
                    putShopParams(map);
                    json = new JSONObject(OkHttpClientManager.post(url, map));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return json;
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
                    // Success means "sta" equals "1"; any other reply carries its message in
                    // "err".
                    if (json != null && "1".equals(json.getString("sta"))) {
                        ArrayList<SchoolHomeItemBean> list = new Gson().fromJson(json.getJSONArray("list").toString(),
                                new TypeToken<ArrayList<SchoolHomeItemBean>>() {
                                }.getType());
                        // A refresh after three loaded pages clears the list, so only page 1's
                        // rows remain.
                        if (ref == 0) {
                            dataList.clear();
                        }
                        dataList.addAll(list);
                        adapter.setData(dataList);
                    } else {
                        if (ref == 1) {
                            // Undoes the advance from doOnSubscribe: if page 2 fails, currentPage
                            // returns to 1 and the next load-more asks for page 2 again. A failed
                            // refresh keeps page 1.
                            currentPage--;
                        }
                        // A null reply shows the err_net string resource instead of a server
                        // message.
                        showToast(json == null ? getString(R.string.err_net) : json.getString("err"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 加入购物车一件
     */
    @Override
    public void onAddCartClick(final SchoolHomeItemBean schoolHomeItemBean) {
        // Adds exactly one unit per tap. The load dialog opens at subscription and is dismissed on
        // completion, error or reply.
        Observable.just(getAddCartUrl()).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).compose(this.<String>bindToLifecycle()).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String url) {
                JSONObject json = null;
                try {
                    Map<String, String> map = new HashMap<>();
                    map.put("uid", preferenceConfig.getUid());
                    map.put("num", "1");
                    // retailid is the item id, the same value the detail page receives as
                    // "orderid".
                    map.put("retailid", schoolHomeItemBean.getId());
                    putShopParams(map);
                    json = new JSONObject(OkHttpClientManager.post(url, map));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return json;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
                dismissDialog();
            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
            }

            @Override
            public void onNext(JSONObject json) {
                dismissDialog();
                try {
                    if (json != null && "1".equals(json.getString("sta"))) {
                        showToast("添加购物车成功!");
                        // The shop's cart is refreshed only after a successful add.
                        refreshCart();
                    } else {
                        showToast(json == null ? getString(R.string.err_net) : json.getString("err"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
