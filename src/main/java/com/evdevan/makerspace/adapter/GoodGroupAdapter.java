package com.evdevan.makerspace.adapter;

import android.content.Context;

import com.evdevan.makerspace.vo.GroupOrderBean;

import java.util.ArrayList;

/**
 * The home's horizontal group-buy cards. The cards, the login check and the detail target are
 * those of ServiceGroupAdapter; this adapter only decides which group-buys are shown: the goods
 * ones, or the goods ones followed by the service ones.
 */
public class GoodGroupAdapter extends ServiceGroupAdapter {

    public GoodGroupAdapter(Context context, ArrayList<GroupOrderBean> goods) {
        super(context, goods);
    }

    public GoodGroupAdapter(Context context, ArrayList<GroupOrderBean> goods, ArrayList<GroupOrderBean> services) {
        super(context, join(goods, services));
    }

    private static ArrayList<GroupOrderBean> join(ArrayList<GroupOrderBean> goods, ArrayList<GroupOrderBean> services) {
        ArrayList<GroupOrderBean> all = new ArrayList<>(goods);
        all.addAll(services);
        return all;
    }
}
