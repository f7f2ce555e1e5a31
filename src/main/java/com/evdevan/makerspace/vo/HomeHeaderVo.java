/*
 * Groups four independently set lists for one header: goods and service group buys, news items and
 * category tiles. Each setter stores the given list, and each getter returns that same instance,
 * not a copy.
 */
package com.evdevan.makerspace.vo;

import java.util.ArrayList;

/**
 * Header of the buyer home list in CHomeAdapter. Like HomeBean it only holds lists, each null until
 * set.
 */
public class HomeHeaderVo {
    private ArrayList<GroupOrderBean> goodsList;
    /**
     * Goods and service rows share the GroupOrderBean type, so which list a row sits in, not a
     * field of the row, is what tells them apart.
     */
    private ArrayList<GroupOrderBean> serviceList;
    private ArrayList<InformationBean> infomationList;
    private ArrayList<LoginListVo> loginListVos;

    public ArrayList<GroupOrderBean> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(ArrayList<GroupOrderBean> goodsList) {
        this.goodsList = goodsList;
    }

    public ArrayList<GroupOrderBean> getServiceList() {
        return serviceList;
    }

    public void setServiceList(ArrayList<GroupOrderBean> serviceList) {
        this.serviceList = serviceList;
    }

    public ArrayList<InformationBean> getInfomationList() {
        return infomationList;
    }

    public void setInfomationList(ArrayList<InformationBean> infomationList) {
        this.infomationList = infomationList;
    }

    public ArrayList<LoginListVo> getLoginListVos() {
        return loginListVos;
    }

    public void setLoginListVos(ArrayList<LoginListVo> loginListVos) {
        this.loginListVos = loginListVos;
    }
}
