/*
 * Lists recently visited shops for the shop dialog, drawn exactly like DaPengShopListAdapter's
 * rows.
 */
package com.evdevan.makerspace.adapter;

import android.content.Context;

/**
 * 选择店铺对话框的最近访问列表，行与店铺列表相同
 */
public class DaPengShopListHistoryAdapter extends DaPengShopListAdapter {

    public DaPengShopListHistoryAdapter(Context context) {
        super(context);
    }
}
