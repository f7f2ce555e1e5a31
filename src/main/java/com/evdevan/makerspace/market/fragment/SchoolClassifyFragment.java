/*
 * Plugs school-market values into the category screen that ThirdClassifyFragment drives: the
 * category and goods-list endpoints, the shop id from SchoolMainActivity.shopId, the goods detail
 * and search screens, and a goods adapter. The nested GoodsAdapter points the cart actions at the
 * school cart endpoints, reads the cart lines from SchoolMainActivity.lists and, after a change,
 * asks the open SchoolMainActivity to reload its cart. Every shop value is read from
 * SchoolMainActivity's static fields each time a hook is called, so it follows whichever shop is
 * set at that moment.
 */
package com.evdevan.makerspace.market.fragment;

import android.content.Context;

import com.evdevan.makerspace.adapter.ThirdClassifySecondAdapter;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.fragment.ThirdClassifyFragment;
import com.evdevan.makerspace.market.activity.GoodsDetailAct;
import com.evdevan.makerspace.market.activity.MarketSearchActivity;
import com.evdevan.makerspace.market.activity.SchoolMainActivity;
import com.evdevan.makerspace.market.vo.SchoolCarListVo;
import com.evdevan.makerspace.market.vo.SchoolClassifyListBean;

import java.util.ArrayList;
import java.util.Map;

import rx.Observable;

/**
 * 校园超市的分类标签（SchoolMainActivity 的第二个标签），店铺是 SchoolMainActivity.shopId
 */
public class SchoolClassifyFragment extends ThirdClassifyFragment {
    /**
     * Holds the single instance that getInstance hands out; nothing in this class ever clears it.
     */
    private static SchoolClassifyFragment classifyFragment;

    /**
     * The static field makes every call return the same fragment, created on the first call.
     */
    public static SchoolClassifyFragment getInstance() {
        if (classifyFragment == null) {
            classifyFragment = new SchoolClassifyFragment();
        }
        return classifyFragment;
    }

    @Override
    protected String getClassifyUrl() {
        return ApiConfig.URL_SCHOOL_CLASSIFY;
    }

    @Override
    protected String getGoodsListUrl() {
        return ApiConfig.URL_SCHOOL_GOODS_LIST;
    }

    @Override
    protected void putShopParams(Map<String, String> params) {
        params.put("shopid", SchoolMainActivity.shopId);
    }

    @Override
    protected ThirdClassifySecondAdapter createGoodsAdapter(ArrayList<SchoolClassifyListBean> data) {
        // getActivity() is the adapter's context, so this only works while the fragment is
        // attached; before that it returns null.
        return new GoodsAdapter(data, getActivity());
    }

    @Override
    protected Class<?> getDetailClass() {
        return GoodsDetailAct.class;
    }

    @Override
    protected Class<?> getSearchClass() {
        return MarketSearchActivity.class;
    }

    /**
     * Both requests end with the fragment's lifecycle.
     */
    @Override
    protected <T> Observable.Transformer<T, T> requestBinding() {
        return bindToLifecycle();
    }

    /**
     * The category goods with their plus and minus changing the school market's cart.
     */
    private static class GoodsAdapter extends ThirdClassifySecondAdapter {

        GoodsAdapter(ArrayList<SchoolClassifyListBean> data, Context context) {
            super(data, context);
        }

        @Override
        protected ArrayList<SchoolCarListVo.GoodsBean> getCartLines() {
            // Hands back the activity's static list object itself, so the adapter sees cart lines
            // that other screens have put there.
            return SchoolMainActivity.lists;
        }

        @Override
        protected String getAddCartUrl() {
            return ApiConfig.URL_SCHOOL_ADDTOCAR;
        }

        @Override
        protected String getNumUrl() {
            return ApiConfig.URL_SCHOOL_CAR_NUM;
        }

        @Override
        protected String getDeleteUrl() {
            return ApiConfig.URL_SCHOOL_CAR_DELETE;
        }

        @Override
        protected void putShopParams(Map<String, String> params) {
            // The cart requests send the shop as business_uid, while the fragment's own requests
            // send the same value as shopid.
            params.put("business_uid", SchoolMainActivity.shopId);
        }

        @Override
        protected void refreshCart() {
            // With no SchoolMainActivity recorded in its static field, the reload is skipped and
            // no cart list is requested.
            if (SchoolMainActivity.activity != null) {
                SchoolMainActivity.activity.getCartList();
            }
        }
    }
}
