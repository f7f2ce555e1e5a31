/*
 * Adapts BaseShopMineFragment to the school market: the endpoints for the collection count,
 * browsing history and clearing history, the shop id, name and place from SchoolMainActivity's
 * statics, and the collection and goods detail screens. On top of the base layout it adds a coupon
 * row whose clicks open CouponListActivity, and all other clicks go to the base handler. The
 * static mineFragment is set by every constructor call, so other screens reach the newest instance
 * whether it was made with new or by getInstance.
 */
package com.evdevan.makerspace.market.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.fragment.BaseShopMineFragment;
import com.evdevan.makerspace.market.activity.CollectionGoodActivity;
import com.evdevan.makerspace.market.activity.CouponListActivity;
import com.evdevan.makerspace.market.activity.GoodsDetailAct;
import com.evdevan.makerspace.market.activity.SchoolMainActivity;
import com.evdevan.university.universityofmicro.R;

import java.util.Map;

/**
 * 校园超市的"我的"标签，店铺是 SchoolMainActivity.shopId；比其他店铺多一个"我的优惠券"入口
 */
public class SchoolMineFragment extends BaseShopMineFragment {

    /**
     * 最近创建的实例（SchoolMainActivity 用 new 创建）；收藏页、商品详情在收藏变化后通过它刷新数量
     */
    public static SchoolMineFragment mineFragment;

    public SchoolMineFragment() {
        // Because every construction assigns it, a later new replaces the reference, and
        // getInstance from then on returns that newer fragment.
        mineFragment = this;
    }

    /**
     * Returns the latest instance, created on the first call.
     */
    public static SchoolMineFragment getInstance() {
        if (mineFragment == null) {
            mineFragment = new SchoolMineFragment();
        }
        return mineFragment;
    }

    @Override
    protected void initView(View view) {
        // The base setup runs first; the insertion below needs rr_collection in this view, or
        // findViewById returns null, and its parent must be a LinearLayout, or the cast fails.
        super.initView(view);
        // The coupon row goes right under the collection row.
        View rr_collection = view.findViewById(R.id.rr_collection);
        LinearLayout parent = (LinearLayout) rr_collection.getParent();
        // attachToRoot is false, so parent only supplies layout params here and the row joins the
        // layout only through the addView call below.
        View rr_coupon = LayoutInflater.from(getActivity()).inflate(R.layout.school_mine_coupon, parent, false);
        // For example, if rr_collection is child 2, the coupon row is inserted at index 3 and the
        // children after it move down by one.
        parent.addView(rr_coupon, parent.indexOfChild(rr_collection) + 1);
        // The fragment itself is the listener, which is why onClick checks for rr_coupon before
        // handing off to the base.
        rr_coupon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // This matches only if the root view of school_mine_coupon has the id rr_coupon, since
        // that root is the view clicked.
        if (v.getId() == R.id.rr_coupon) {
            startActivity(new Intent(getActivity(), CouponListActivity.class));
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected String getNumUrl() {
        return ApiConfig.COLLECTION_HOSTORY_NUM;
    }

    @Override
    protected String getHistoryUrl() {
        return ApiConfig.ORDER_BROWING_HISTORY_LIST;
    }

    @Override
    protected String getClearHistoryUrl() {
        return ApiConfig.CLEAR_HISTORY;
    }

    @Override
    protected void putShopParams(Map<String, String> params) {
        params.put("shopid", SchoolMainActivity.shopId);
    }

    @Override
    protected String getShopName() {
        return SchoolMainActivity.shopName;
    }

    @Override
    protected String getPlace() {
        return SchoolMainActivity.place;
    }

    @Override
    protected Class<?> getCollectionClass() {
        return CollectionGoodActivity.class;
    }

    @Override
    protected Class<?> getGoodsDetailClass() {
        return GoodsDetailAct.class;
    }
}
