/*
 * Loads a shop's home page into one list. On each pull-to-refresh, getHome posts the uid and the
 * subclass's shop parameters to the subclass's home URL on an I/O thread, and setHome then
 * rebuilds the shared lists on the main thread and notifies the adapter. initData only switches
 * the refresh indicator on, and the first load then comes through the refresh listener set in
 * initLisener. The adapter is built once in initView over the same lists instance that setHome
 * clears and refills, so that field must keep pointing at that one list. Subclasses supply the
 * URL, the shop parameters, the adapter and the search page.
 */
package com.evdevan.makerspace.fragment;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.gson.Gson;
import com.evdevan.makerspace.base.BaseFragment;
import com.evdevan.makerspace.market.vo.MarketBean;
import com.evdevan.makerspace.market.vo.SchoolHomeListVo;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.Util;
import com.evdevan.university.universityofmicro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 市集的首页标签（大鹏 DaPengHomeFragment，校园超市的首页可共用）：搜索框，店铺头（轮播图、店名、主营、
 * 公告、电话）和每个分类一段商品（MarketBean 类型 0 和 1，交给 SchoolHomeAdapter 一类的 adapter）。
 * 下拉刷新重新读取。子类给出首页接口、店铺参数、adapter 和搜索页。
 */
public abstract class BaseMarketHomeFragment extends BaseFragment {
    private SwipeToLoadLayout swipeToLoadLayout;
    private TextView et_search;
    private RecyclerView.Adapter adapter;
    /**
     * Owned by this fragment and shared with the adapter from createAdapter; setHome changes it in
     * place, and the adapter only ever sees rows in this instance.
     */
    private ArrayList<MarketBean> lists = new ArrayList<>();

    /**
     * 首页（参数 uid 和店铺参数；返回 shop、urls 轮播图、list 各分类的 dmnr 和商品 list）
     */
    protected abstract String getHomeUrl();

    /**
     * Called on the I/O thread for each home request, after "uid" has been put, so a "uid" key put
     * here would replace the user id.
     */
    protected abstract void putShopParams(Map<String, String> params);

    /**
     * 首页的 adapter，显示 lists（第 0 行店铺头，其后每个分类一行）
     */
    protected abstract RecyclerView.Adapter createAdapter(ArrayList<MarketBean> lists);

    /**
     * 本店的搜索页（读 "data" = 一级分类）
     */
    protected abstract Class<?> getSearchClass();

    @Override
    protected View initContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_market_home, null);
    }

    @Override
    protected void initView(View view) {
        RelativeLayout view_top = (RelativeLayout) view.findViewById(R.id.view_top);
        ViewGroup.LayoutParams params = view_top.getLayoutParams();
        // The top bar's height is set to what Util.getWindowStateHeight returns for this context.
        params.height = Util.getWindowStateHeight(getContext());
        view_top.setLayoutParams(params);
        et_search = (TextView) view.findViewById(R.id.et_search);
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        RecyclerView swipe_target = (RecyclerView) view.findViewById(R.id.swipe_target);
        swipe_target.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Must exist before the first reply arrives, since setHome calls notifyDataSetChanged on
        // this adapter without a null check.
        adapter = createAdapter(lists);
        swipe_target.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // No request is made here; the refresh listener answers the refresh state by calling
        // getHome.
        swipeToLoadLayout.setRefreshing(true);
    }

    @Override
    protected void initLisener() {
        et_search.setOnClickListener(this);
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                getHome();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.et_search) {
            Intent intent = new Intent(getActivity(), getSearchClass());
            // The search page always gets a "data" extra, and from this tab it is an empty string.
            intent.putExtra("data", "");
            startActivity(intent);
        }
    }

    private void getHome() {
        // Any failure inside map, whether the network call or the JSON parsing, is caught and
        // turned into a null result, so onNext reports it with the err_net toast rather than
        // onError. The chain is composed with the base fragment's bindToLifecycle before the
        // switch to the I/O thread.
        Observable.just(getHomeUrl()).compose(this.<String>bindToLifecycle()).observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String url) {
                        JSONObject json = null;
                        try {
                            Map<String, String> map = new HashMap<>();
                            map.put("uid", preferenceConfig.getUid());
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
            }

            @Override
            public void onError(Throwable e) {
                swipeToLoadLayout.setRefreshing(false);
            }

            @Override
            public void onNext(JSONObject json) {
                // The indicator is cleared on every outcome; a reply without "sta", or without
                // "err" when sta is not "1", throws inside the try and is only printed.
                swipeToLoadLayout.setRefreshing(false);
                try {
                    if (json == null) {
                        showToast(R.string.err_net);
                    } else if ("1".equals(json.getString("sta"))) {
                        setHome(json);
                    } else {
                        showToast(json.getString("err"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Row 0 is the shop header; each category section becomes one more row.
     */
    private void setHome(JSONObject json) throws Exception {
        // Clearing first makes a refresh replace the rows instead of appending to them.
        lists.clear();
        JSONObject shop = json.getJSONObject("shop");
        MarketBean header = new MarketBean();
        header.setType(0);
        ArrayList<String> urls = new ArrayList<>();
        JSONArray banners = json.getJSONArray("urls");
        for (int i = 0; i < banners.length(); i++) {
            urls.add("http://" + banners.getJSONObject(i).getString("content"));
        }
        header.setUrls(urls);
        header.setAbbreviation(shop.getString("abbreviation"));
        header.setMainbusiness(shop.getString("mainbusiness"));
        header.setLogo(shop.getString("logo"));
        header.setNotice(shop.getString("notice"));
        header.setTel2(shop.getString("tel2"));
        // The header always goes in as row 0, even when there are no banners and no sections.
        lists.add(header);
        Gson gson = new Gson();
        JSONArray sections = json.getJSONArray("list");
        // Each element of "list" becomes one type-1 row; three categories give four rows in all,
        // counting the header.
        for (int i = 0; i < sections.length(); i++) {
            MarketBean section = new MarketBean();
            section.setType(1);
            // Gson fills SchoolHomeListVo from the element's whole JSON text by matching key names
            // to field names.
            section.setSchoolHomeListVo(gson.fromJson(sections.getJSONObject(i).toString(), SchoolHomeListVo.class));
            lists.add(section);
        }
        adapter.notifyDataSetChanged();
    }
}
