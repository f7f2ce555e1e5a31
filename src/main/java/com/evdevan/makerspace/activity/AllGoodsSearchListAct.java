/*
 * Uses the parent list screen for goods instead of shops. It swaps in its own adapter and URL,
 * adds yjfl to the search parameters, and turns each page's "list" into RetailBean rows. initData
 * does not call the parent's version: it attaches the goods adapter to swipe_target and marks the
 * layout as refreshing. Tapping the search box hands over to the search history screen and closes
 * this one. Tapping a row opens that product's details.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.freedom.yefeng.yfrecyclerview.YfListAdapter;
import com.freedom.yefeng.yfrecyclerview.YfListInterface;
import com.freedom.yefeng.yfrecyclerview.YfSimpleViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.vo.RetailBean;
import com.evdevan.university.universityofmicro.R;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品搜索结果：所有店铺中按关键字（"data"）和一级分类（"value"）搜索的商品，点击查看商品信息
 */
public class AllGoodsSearchListAct extends ShopListAct {
    private String yjfl;//一级分类
    /**
     * Shared with the adapter, which is built on this list and is handed the same list again after
     * every page.
     */
    private ArrayList<RetailBean> dataList = new ArrayList<>();
    private GoodsAdapter adapter;

    @Override
    protected void initIntent() {
        super.initIntent();
        yjfl = getIntent().getStringExtra("value");
    }

    @Override
    protected void initView() {
        super.initView();
        ed_search.setHint("搜索商品或服务");
    }

    @Override
    protected void initData() {
        // initLisener dereferences adapter, so it depends on initData having run before it.
        adapter = new GoodsAdapter(dataList);
        swipe_target.setAdapter(adapter);
        swipeToLoadLayout.setRefreshing(true);
    }

    @Override
    protected void initLisener() {
        super.initLisener();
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
    protected String getListUrl() {
        return ApiConfig.ALL_GOODS_SEARCH_LIST;
    }

    @Override
    protected void putSearchParams(Map<String, String> map) {
        // Parent parameters go in first and the changes below are applied after them, so removing
        // size and setting yjfl override whatever the parent put in.
        super.putSearchParams(map);
        // 商品搜索不传每页条数
        map.remove("size");
        // When the "value" extra is missing, yjfl is sent as an empty string rather than left out.
        map.put("yjfl", yjfl == null ? "" : yjfl);
    }

    @Override
    protected void onPageLoaded(JSONObject json, int ref) throws JSONException {
        // A missing "list" throws JSONException to the caller before anything is cleared, so the
        // rows already shown stay unchanged.
        ArrayList<RetailBean> list = new Gson().fromJson(json.getJSONArray("list").toString(),
                new TypeToken<ArrayList<RetailBean>>() {
                }.getType());
        // ref 0 replaces the rows and any other value appends them. For example, with 10 rows
        // shown, ref 1 carrying 10 more gives 20, while ref 0 carrying 10 gives 10.
        if (ref == 0) {
            dataList.clear();
        }
        dataList.addAll(list);
        adapter.setData(dataList);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.et_search) {
            // 搜索界面会打开新的结果页，这里关闭本页
            Intent intent = new Intent(this, GoodsSearchHistoryActivity.class);
            intent.putExtra("data", yjfl);
            startActivity(intent);
            finish();
        } else {
            super.onClick(view);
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
            // The shared row layout includes a cart icon. Hiding it when the holder is created
            // means every recycled row stays without it.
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
            // The price is shown exactly as the server sends it, with only ￥ in front and no
            // number formatting.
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
