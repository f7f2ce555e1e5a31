package com.evdevan.makerspace.vo;

import java.util.ArrayList;

/**
 * Whole response of URL_SHOP_LIST: the shops in "wstore".
 */
public class ShopVo {
    private ArrayList<MicroShopBean> wstore;

    public ArrayList<MicroShopBean> getWstore() {
        return wstore;
    }

    public void setWstore(ArrayList<MicroShopBean> wstore) {
        this.wstore = wstore;
    }
}
