/*
 * Extends SchoolHomeAdapter and takes over only view type 1. For that type it creates its own
 * section holder and binds the section title and a three-column goods grid; every other type goes
 * to the parent. The grid uses GoodsAdapter, which keeps the school grid's binding but re-wires
 * the cart icon to post one piece to the DaPeng add-to-cart url with the static shopId. On success
 * the market activity reloads its cart. Tapping a grid item opens DaPengGoodsDetailAct with the
 * goods id under "orderid".
 */
package com.evdevan.makerspace.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.freedom.yefeng.yfrecyclerview.YfListInterface;
import com.freedom.yefeng.yfrecyclerview.YfListRecyclerView;
import com.evdevan.makerspace.activity.DaPengGoodsDetailAct;
import com.evdevan.makerspace.activity.DapengMarketActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.PreferenceConfig;
import com.evdevan.makerspace.market.adapter.SchoolHomeAdapter;
import com.evdevan.makerspace.market.adapter.SchoolHomeGoodsAdapter;
import com.evdevan.makerspace.market.vo.MarketBean;
import com.evdevan.makerspace.market.vo.SchoolHomeItemBean;
import com.evdevan.makerspace.market.vo.SchoolHomeListVo;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.T;
import com.evdevan.makerspace.widget.LoadingDialog;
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
 * 大鹏市集首页：店铺头与校园超市首页（SchoolHomeAdapter）相同；分类一段的商品打开大鹏的商品详情，
 * 购物车图标把商品加入大鹏市集的购物车。
 */
public class DaPengHomeAdapter extends SchoolHomeAdapter {
    private final Context context;
    /**
     * The same list that was passed to the parent, read by position when a section is bound.
     */
    private final ArrayList<MarketBean> lists;

    public DaPengHomeAdapter(Context context, ArrayList<MarketBean> marketBeans) {
        super(context, marketBeans);
        this.context = context;
        lists = marketBeans;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 gets this class's holder; the parent must never bind it, which is why
        // onBindViewHolder returns early for the other types.
        if (viewType == 1) {
            return new SectionHolder(LayoutInflater.from(context).inflate(R.layout.item_school_home, null, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Other types go to the parent before the cast to SectionHolder below.
        if (getItemViewType(position) != 1) {
            super.onBindViewHolder(holder, position);
            return;
        }
        SectionHolder sectionHolder = (SectionHolder) holder;
        // The MarketBean at a section position carries that section's SchoolHomeListVo.
        SchoolHomeListVo schoolHomeListVo = lists.get(position).getSchoolHomeListVo();
        sectionHolder.tv_typeName_itemSchoolHomea.setText(schoolHomeListVo.getDmnr());
        // Each bind gives the grid a new adapter for this section's goods, replacing the one a
        // recycled holder had.
        GoodsAdapter goodsAdapter = new GoodsAdapter(context, schoolHomeListVo.getList());
        sectionHolder.yrv_itemSchoolHome.setAdapter(goodsAdapter);
        goodsAdapter.setOnItemClickListener(new YfListInterface.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object o) {
                // The detail screen records the browsing history itself.
                Intent intent = new Intent(context, DaPengGoodsDetailAct.class);
                intent.putExtra("orderid", ((SchoolHomeItemBean) o).getId());
                context.startActivity(intent);
            }
        });
    }

    private static class SectionHolder extends RecyclerView.ViewHolder {
        private final TextView tv_typeName_itemSchoolHomea;
        private final YfListRecyclerView yrv_itemSchoolHome;

        SectionHolder(View itemView) {
            super(itemView);
            tv_typeName_itemSchoolHomea = (TextView) itemView.findViewById(R.id.tv_typeName_itemSchoolHomea);
            yrv_itemSchoolHome = (YfListRecyclerView) itemView.findViewById(R.id.yrv_itemSchoolHome);
            // The fixed size and the three-column layout are set once per holder, not on each
            // bind.
            yrv_itemSchoolHome.setHasFixedSize(true);
            yrv_itemSchoolHome.setLayoutManager(new GridLayoutManager(itemView.getContext(), 3));
        }
    }

    /**
     * The school goods grid, with its cart icon adding to the DaPeng market's cart instead.
     */
    private static class GoodsAdapter extends SchoolHomeGoodsAdapter {
        private final Context context;
        private final Dialog dialog;
        private final PreferenceConfig preferenceConfig;

        GoodsAdapter(Context context, ArrayList<SchoolHomeItemBean> data) {
            super(context, data);
            this.context = context;
            // Each grid adapter builds its own loading dialog and preferences.
            dialog = LoadingDialog.createDialog(context);
            preferenceConfig = new PreferenceConfig(context);
        }

        @Override
        public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The parent binds the row first; the listener set below then replaces any click
            // listener the parent put on iv_add_cart.
            super.onBindDataViewHolder(holder, position);
            // mData is the goods list passed to the constructor.
            final SchoolHomeItemBean itemBean = mData.get(position);
            holder.itemView.findViewById(R.id.iv_add_cart).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addCart(itemBean.getId());
                }
            });
        }

        /**
         * One piece into the cart of DapengMarketActivity.shopId.
         */
        private void addCart(final String goodid) {
            // Same chain shape as the cart requests: the dialog shows on subscribe, the post runs
            // on io, and the reply is read on the main thread.
            Observable.just(ApiConfig.URL_DAPENG_ADDTOCAR).doOnSubscribe(new Action0() {
                @Override
                public void call() {
                    dialog.show();
                }
            }).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
                @Override
                public JSONObject call(String url) {
                    JSONObject json = null;
                    try {
                        Map<String, String> map = new HashMap<>();
                        map.put("uid", preferenceConfig.getUid());
                        // Always one piece; the goods id is sent as retailid.
                        map.put("num", "1");
                        map.put("retailid", goodid);
                        map.put("shopid", DapengMarketActivity.shopId);
                        json = new JSONObject(OkHttpClientManager.post(url, map));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return json;
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
                @Override
                public void onCompleted() {
                    dialog.dismiss();
                }

                @Override
                public void onError(Throwable e) {
                    dialog.dismiss();
                }

                @Override
                public void onNext(JSONObject json) {
                    dialog.dismiss();
                    try {
                        if (json != null && "1".equals(json.getString("sta"))) {
                            // Reloads the market's cart through its static instance.
                            DapengMarketActivity.activity.getCartList();
                            T.show(context, "加入购物车成功", 0);
                        } else if (json != null) {
                            // Shows the server's err text; a null json, meaning the post or parse
                            // failed, gets the generic failure text instead.
                            T.show(context, json.getString("err"), 0);
                        } else {
                            T.show(context, "加入购物车失败", 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
