package com.evdevan.makerspace.market.fragment;

import android.os.Bundle;

import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.fragment.DaPengFreeOrderFragment;
import com.evdevan.makerspace.market.activity.SchoolMainActivity;

/**
 * 校园超市自由购订单的一页（FreeCartOrdersActivity 的一个标签），行点开 FreeOrderDetailActivity
 */
public class FreeOrderFragment extends DaPengFreeOrderFragment {

    /**
     * The list type (0 全部、1 待付款、3 待评价、4 已取消) is stored under "agrs1", as the DaPeng page reads it.
     */
    public static FreeOrderFragment newInstance(int state) {
        FreeOrderFragment fragment = new FreeOrderFragment();
        Bundle args = new Bundle();
        args.putInt("agrs1", state);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getListUrl() {
        return ApiConfig.FREE_MARKET_ORDER_LIST;
    }

    @Override
    protected String getShopId() {
        return SchoolMainActivity.shopId;
    }

    @Override
    protected Class<?> getDetailClass() {
        return FreeOrderDetailActivity.class;
    }
}
