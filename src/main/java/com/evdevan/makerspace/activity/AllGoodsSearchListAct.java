package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.bumptech.glide.Glide;
import com.freedom.yefeng.yfrecyclerview.YfListAdapter;
import com.freedom.yefeng.yfrecyclerview.YfListInterface;
import com.freedom.yefeng.yfrecyclerview.YfListRecyclerView;
import com.freedom.yefeng.yfrecyclerview.YfSimpleViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.RetailBean;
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
 * 商品搜索结果：所有店铺中按关键字（"data"）和一级分类（"value"）搜索的商品，点击查看商品信息
 */
public class AllGoodsSearchListAct extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {
    private SwipeToLoadLayout swipeToLoadLayout;
    private YfListRecyclerView swipe_target;
    private TextView ed_search;//搜索
    private ImageView iv_back;//返回
    private String keyword;//搜索关键字
    private String yjfl;//一级分类
    private int currentPage = 1;
    private ArrayList<RetailBean> dataList = new ArrayList<>();
    private GoodsAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_list_search);
    }

    @Override
    protected void initIntent() {
        keyword = getIntent().getStringExtra("data");
        yjfl = getIntent().getStringExtra("value");
    }

    @Override
    protected void initView() {
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        swipe_target = (YfListRecyclerView) findViewById(R.id.swipe_target);
        swipe_target.setHasFixedSize(true);
        swipe_target.setLayoutManager(new LinearLayoutManager(this));
        ed_search = (TextView) findViewById(R.id.et_search);
        ed_search.setHint("搜索商品或服务");
        ed_search.setText(keyword);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        adapter = new GoodsAdapter(dataList);
        swipe_target.setAdapter(adapter);
        swipeToLoadLayout.setRefreshing(true);
    }

    @Override
    protected void initLisener() {
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        ed_search.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        adapter.setOnItemClickListener(new YfListInterface.OnItemClickListener<RetailBean>() {
            @Override
            public void onItemClick(View view, RetailBean item) {
                // 按条码和所属店铺查看商品信息
                Intent intent = new Intent(AllGoodsSearchListAct.this, GoodInfoActivity.class);
                intent.putExtra("code", item.getSptm());
                intent.putExtra("shopid", item.getShopid());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onRefresh() {
        getGoodsLists(0);
    }

    @Override
    public void onLoadMore() {
        getGoodsLists(1);
    }

    /**
     * ref 0 刷新（第1页替换列表），ref 1 加载更多（追加下一页）
     */
    private void getGoodsLists(final int ref) {
        Observable.just(ApiConfig.ALL_GOODS_SEARCH_LIST)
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
                            map.put("page", String.valueOf(currentPage));
                            map.put("jstj", keyword == null ? "" : keyword);
                            map.put("yjfl", yjfl == null ? "" : yjfl);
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
                                    ArrayList<RetailBean> list = new Gson().fromJson(json.getJSONArray("list").toString(),
                                            new TypeToken<ArrayList<RetailBean>>() {
                                            }.getType());
                                    if (ref == 0) {
                                        dataList.clear();
                                    }
                                    dataList.addAll(list);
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
                Intent intent = new Intent(this, GoodsSearchHistoryActivity.class);
                intent.putExtra("data", yjfl);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * 商品行：图片、名称、所属店铺、价格（与店铺商品列表同一行布局，这里不加购物车）
     */
    private static class GoodsAdapter extends YfListAdapter<RetailBean> {

        GoodsAdapter(ArrayList<RetailBean> data) {
            super(data);
        }

        @Override
        public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.school_item_goods_list, parent, false);
            view.findViewById(R.id.iv_cart).setVisibility(View.GONE);
            return new ViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
            return new YfSimpleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_empty, parent, false));
        }

        @Override
        public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
            RetailBean retailBean = mData.get(position);
            ViewHolder viewHolder = (ViewHolder) holder;
            Glide.with(App.getAppContext()).load("http://" + retailBean.getSptp()).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(viewHolder.iv_img_itemGoodsList);
            viewHolder.tv_title_itemGoodsList.setText(retailBean.getSpmc());
            viewHolder.tv_price_itemGoodsList.setText("￥" + retailBean.getPrice());
            viewHolder.tv_companyname.setText(retailBean.getAbbreviation());
        }

        private static class ViewHolder extends RecyclerView.ViewHolder {
            ImageView iv_img_itemGoodsList;
            TextView tv_title_itemGoodsList;
            TextView tv_price_itemGoodsList;
            TextView tv_companyname;

            ViewHolder(View itemView) {
                super(itemView);
                iv_img_itemGoodsList = (ImageView) itemView.findViewById(R.id.iv_img_itemGoodsList);
                tv_title_itemGoodsList = (TextView) itemView.findViewById(R.id.tv_title_itemGoodsList);
                tv_price_itemGoodsList = (TextView) itemView.findViewById(R.id.tv_price_itemGoodsList);
                tv_companyname = (TextView) itemView.findViewById(R.id.tv_companyname);
            }
        }
    }
}
