/*
 * Binds the shared classify tab to one DaPeng market shop. It supplies the category and goods-list
 * URLs, the shop id from its own arguments, the detail and search pages, and the lifecycle binding
 * for requests. It also supplies a goods adapter whose cart actions go through
 * DapengMarketActivity's static cart state. The fragment reads its shop id from getInstance's
 * arguments while the adapter reads DapengMarketActivity.shopId, so the two come from different
 * places.
 */
package com.evdevan.makerspace.fragment;

import android.content.Context;
import android.os.Bundle;

import com.evdevan.makerspace.activity.DaPengGoodsDetailAct;
import com.evdevan.makerspace.activity.DaPengMarketSearchActivity;
import com.evdevan.makerspace.activity.DapengMarketActivity;
import com.evdevan.makerspace.adapter.ThirdClassifySecondAdapter;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.market.vo.SchoolCarListVo;
import com.evdevan.makerspace.market.vo.SchoolClassifyListBean;

import java.util.ArrayList;
import java.util.Map;

import rx.Observable;

/**
 * 大鹏市集的分类标签（DapengMarketActivity 的第二个标签），店铺 id 由 getInstance 传入
 */
public class DaPengClassifyFragment extends ThirdClassifyFragment {

    /**
     * The only place "shopid" is put into the arguments; a fragment made with the plain
     * constructor has no arguments for putShopParams to read.
     */
    public static DaPengClassifyFragment getInstance(String shopId) {
        DaPengClassifyFragment fragment = new DaPengClassifyFragment();
        Bundle args = new Bundle();
        args.putString("shopid", shopId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getClassifyUrl() {
        return ApiConfig.URL_DAPENG_CLASSIFY;
    }

    @Override
    protected String getGoodsListUrl() {
        return ApiConfig.URL_DAPENG_GOODS_LIST;
    }

    @Override
    protected void putShopParams(Map<String, String> params) {
        // Reads the id given to getInstance each time a request is built.
        params.put("shopid", getArguments().getString("shopid"));
    }

    @Override
    protected ThirdClassifySecondAdapter createGoodsAdapter(ArrayList<SchoolClassifyListBean> data) {
        // Wraps the list the base class passes in, with the hosting activity as context.
        return new GoodsAdapter(data, getActivity());
    }

    @Override
    protected Class<?> getDetailClass() {
        return DaPengGoodsDetailAct.class;
    }

    @Override
    protected Class<?> getSearchClass() {
        return DaPengMarketSearchActivity.class;
    }

    /**
     * Both requests end with the fragment's lifecycle.
     */
    @Override
    protected <T> Observable.Transformer<T, T> requestBinding() {
        return bindToLifecycle();
    }

    /**
     * The category goods with their plus and minus changing the DaPeng market's cart.
     */
    private static class GoodsAdapter extends ThirdClassifySecondAdapter {

        GoodsAdapter(ArrayList<SchoolClassifyListBean> data, Context context) {
            super(data, context);
        }

        @Override
        protected ArrayList<SchoolCarListVo.GoodsBean> getCartLines() {
            // Returns the activity's static list object itself, so any change the base adapter
            // makes to it is the activity's list too.
            return DapengMarketActivity.lists;
        }

        @Override
        protected String getAddCartUrl() {
            return ApiConfig.URL_DAPENG_ADDTOCAR;
        }

        @Override
        protected String getNumUrl() {
            return ApiConfig.URL_DAPENG_CAR_NUM;
        }

        @Override
        protected String getDeleteUrl() {
            return ApiConfig.URL_DAPENG_CAR_DELETE;
        }

        @Override
        protected void putShopParams(Map<String, String> params) {
            params.put("shopid", DapengMarketActivity.shopId);
        }

        @Override
        protected void refreshCart() {
            // The static activity reference can be null, and then the cart is simply not
            // refreshed.
            if (DapengMarketActivity.activity != null) {
                DapengMarketActivity.activity.getCartList();
            }
        }
    }
}
