package com.evdevan.makerspace.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.freedom.yefeng.yfrecyclerview.FullyLinearLayoutManager;
import com.freedom.yefeng.yfrecyclerview.YfListInterface;
import com.freedom.yefeng.yfrecyclerview.YfListRecyclerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdevan.makerspace.adapter.ThirdClassifyFirstAdapter;
import com.evdevan.makerspace.adapter.ThirdClassifySecondAdapter;
import com.evdevan.makerspace.base.BaseFragment;
import com.evdevan.makerspace.market.vo.SchoolClassifyListBean;
import com.evdevan.makerspace.market.vo.SchoolClassifyListVo;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.Util;
import com.evdevan.university.universityofmicro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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

/**
 * 市集的分类标签（大鹏 DaPengClassifyFragment，校园超市的分类页可共用；与第三方店铺的 ThirdClassifyFragment
 * 相同）：左边一级分类，右边选中分类的商品（分页，带购物车加减），搜索框打开本店搜索页，商品打开详情。
 * 子类给出分类和商品接口、店铺参数、右边的 adapter、详情页和搜索页。
 */
public abstract class BaseClassifyFragment extends BaseFragment {
    private ThirdClassifyFirstAdapter leftDataAdapter;
    private ThirdClassifySecondAdapter rightDateAdapter;
    private ArrayList<SchoolClassifyListVo.ResultBean> leftList = new ArrayList<>();
    private ArrayList<SchoolClassifyListBean> rightList = new ArrayList<>();
    private ArrayList<SchoolClassifyListBean> list = new ArrayList<>();
    private int currentPage = 1;
    private TextView ed_search;
    private SwipeToLoadLayout swipeToLoadLayout;
    private YfListRecyclerView firstView, goodsView;
    private String leftName;

    /**
     * 一级分类（参数 page, sort, sorttype 和店铺参数，返回 result）
     */
    protected abstract String getClassifyUrl();

    /**
     * 分类的商品（参数 page, sort, sorttype, jstj, yjfl 和店铺参数，返回 list）
     */
    protected abstract String getGoodsListUrl();

    protected abstract void putShopParams(Map<String, String> params);

    /**
     * 右边商品的 adapter（加减按钮改本店的购物车）
     */
    protected abstract ThirdClassifySecondAdapter createGoodsAdapter(ArrayList<SchoolClassifyListBean> data);

    /**
     * 商品详情页（读 "orderid"）
     */
    protected abstract Class<?> getDetailClass();

    /**
     * 本店的搜索页（读 "data"）
     */
    protected abstract Class<?> getSearchClass();

    @Override
    protected View initContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_thirdclassify, null);
    }

    @Override
    protected void initView(View view) {
        RelativeLayout view_top = (RelativeLayout) view.findViewById(R.id.view_top);
        ViewGroup.LayoutParams params = view_top.getLayoutParams();
        params.height = Util.getWindowStateHeight(getContext());
        view_top.setLayoutParams(params);
        // Registered here and unregistered in onDestroy.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("dapeng_clear_cart"));
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        ed_search = (TextView) view.findViewById(R.id.et_search);
        ed_search.setHint("搜索商品");
        firstView = (YfListRecyclerView) view.findViewById(R.id.yrv_first_schoolClassify);
        firstView.setHasFixedSize(true);
        firstView.setLayoutManager(new LinearLayoutManager(getActivity()));
        goodsView = (YfListRecyclerView) view.findViewById(R.id.swipe_target);
        goodsView.setHasFixedSize(true);
        goodsView.setLayoutManager(new FullyLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void initData() {
        leftDataAdapter = new ThirdClassifyFirstAdapter(leftList);
        rightDateAdapter = createGoodsAdapter(rightList);
        firstView.setAdapter(leftDataAdapter);
        goodsView.setAdapter(rightDateAdapter);
        getLeft();
    }

    @Override
    protected void initLisener() {
        leftDataAdapter.setOnItemClickListener(new YfListInterface.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object o) {
                if (checkNet()) {
                    SchoolClassifyListVo.ResultBean resultBean = (SchoolClassifyListVo.ResultBean) o;
                    if (resultBean.isChose()) {
                        return;
                    }
                    ArrayList<SchoolClassifyListVo.ResultBean> data = leftDataAdapter.getData();
                    for (SchoolClassifyListVo.ResultBean bean : data) {
                        if (bean.getId().equals(resultBean.getId())) {
                            bean.setChose(true);
                            leftName = resultBean.getDmnr();
                        } else {
                            bean.setChose(false);
                        }
                    }
                    leftDataAdapter.setData(data);
                    getRight(0, leftName);
                }
            }
        });
        rightDateAdapter.setOnItemClickListener(new YfListInterface.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object o) {
                if (checkNet()) {
                    Intent intent = new Intent(getActivity(), getDetailClass());
                    intent.putExtra("orderid", ((SchoolClassifyListBean) o).getId());
                    startActivity(intent);
                }
            }
        });
        ed_search.setOnClickListener(this);
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                getRight(0, leftName);
            }
        });
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getRight(1, leftName);
            }
        });
    }

    /**
     * Numeric order of dm.
     */
    private void listSort(ArrayList<SchoolClassifyListVo.ResultBean> results) {
        Collections.sort(results, new Comparator<SchoolClassifyListVo.ResultBean>() {
            @Override
            public int compare(SchoolClassifyListVo.ResultBean lhs, SchoolClassifyListVo.ResultBean rhs) {
                return Integer.valueOf(lhs.getDm()).compareTo(Integer.valueOf(rhs.getDm()));
            }
        });
    }

    private void getLeft() {
        Observable.just(getClassifyUrl()).compose(this.<String>bindToLifecycle()).observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject object = null;
                        try {
                            Map<String, String> map = new HashMap<>();
                            map.put("page", String.valueOf(currentPage));
                            map.put("sort", "1");
                            map.put("sorttype", "1");
                            putShopParams(map);
                            object = new JSONObject(OkHttpClientManager.post(s, map));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return object;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(JSONObject json) {
                try {
                    if (json != null && "1".equals(json.getString("sta"))) {
                        SchoolClassifyListVo classifyListVo = new Gson().fromJson(json.toString(), SchoolClassifyListVo.class);
                        ArrayList<SchoolClassifyListVo.ResultBean> results = classifyListVo.getResult();
                        listSort(results);
                        // The first category with sub-categories is the chosen one; its goods load
                        // through the refresh started below.
                        for (SchoolClassifyListVo.ResultBean resultBean : results) {
                            if (leftName == null && resultBean.getList() != null && resultBean.getList().size() > 0) {
                                resultBean.setChose(true);
                                leftName = resultBean.getDmnr();
                            } else {
                                resultBean.setChose(false);
                            }
                        }
                        leftDataAdapter.setData(results);
                        swipeToLoadLayout.setRefreshing(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * ref 0: page 1 replaces the goods; ref 1: the next page is appended. yjfl is the category name.
     */
    private void getRight(final int ref, final String yjfl) {
        Observable.just(getGoodsListUrl()).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
                if (ref == 0) {
                    currentPage = 1;
                } else if (ref == 1) {
                    currentPage++;
                }
            }
        }).compose(this.<String>bindToLifecycle()).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject object = null;
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("page", String.valueOf(currentPage));
                    params.put("sort", "1");
                    params.put("sorttype", "1");
                    params.put("jstj", "");
                    params.put("yjfl", yjfl);
                    putShopParams(params);
                    object = new JSONObject(OkHttpClientManager.post(s, params));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return object;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
                dismissDialog();
            }

            @Override
            public void onError(Throwable e) {
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
                dismissDialog();
            }

            @Override
            public void onNext(JSONObject json) {
                try {
                    dismissDialog();
                    swipeToLoadLayout.setRefreshing(false);
                    swipeToLoadLayout.setLoadingMore(false);
                    if (json != null && "1".equals(json.getString("sta"))) {
                        List<SchoolClassifyListBean> goods = new Gson().fromJson(json.getJSONArray("list").toString(),
                                new TypeToken<List<SchoolClassifyListBean>>() {
                                }.getType());
                        if (ref == 0) {
                            list.clear();
                        }
                        list.addAll(goods);
                        // The cart amounts kept by the adapter come back on the reloaded goods.
                        Map<String, String> map = rightDateAdapter.getMap();
                        for (SchoolClassifyListBean bean : list) {
                            if (map.containsKey(bean.getId())) {
                                bean.setNum(Integer.parseInt(map.get(bean.getId())));
                            }
                        }
                        rightDateAdapter.setData(list);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.et_search) {
            Intent intent = new Intent(getActivity(), getSearchClass());
            intent.putExtra("data", "");
            startActivity(intent);
        }
    }

    /**
     * A goods deleted from the cart ("dapeng_clear_cart", extra "ID" = goods id) shows no amount.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String id = intent.getStringExtra("ID");
            rightDateAdapter.getMap().remove(id);
            for (SchoolClassifyListBean bean : rightDateAdapter.getData()) {
                if (id.equals(bean.getId())) {
                    bean.setNum(0);
                }
            }
            rightDateAdapter.notifyDataSetChanged();
        }
    };
}
