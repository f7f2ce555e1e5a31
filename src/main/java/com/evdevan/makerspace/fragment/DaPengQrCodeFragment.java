/*
 * Reuses QrCodeFragment's page and overrides only its three screen hooks (scanner, free-purchase
 * cart and orders), each returning a 大鹏 activity class.
 */
package com.evdevan.makerspace.fragment;

import android.os.Bundle;

import com.evdevan.makerspace.activity.DaPengFreeCartActivity;
import com.evdevan.makerspace.activity.DaPengFreeCartOrdersActivity;
import com.evdevan.makerspace.activity.DaPengQrCodeActivity;
import com.evdevan.makerspace.market.fragment.QrCodeFragment;

/**
 * 大鹏市集的“二维码/条码”页：学校超市的 QrCodeFragment，换成大鹏的扫码、购物车和订单页
 */
public class DaPengQrCodeFragment extends QrCodeFragment {

    /**
     * The argument is stored under the key "agrs1", as in QrCodeFragment.
     */
    public static DaPengQrCodeFragment newInstance(String param1) {
        // A fresh fragment each call; the argument travels in the Bundle, so it is still there
        // when the system recreates the fragment, which a constructor argument would not survive.
        DaPengQrCodeFragment fragment = new DaPengQrCodeFragment();
        Bundle args = new Bundle();
        args.putString("agrs1", param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Class<?> scanScreen() {
        return DaPengQrCodeActivity.class;
    }

    @Override
    protected Class<?> cartScreen() {
        return DaPengFreeCartActivity.class;
    }

    @Override
    protected Class<?> ordersScreen() {
        return DaPengFreeCartOrdersActivity.class;
    }
}
