package com.evdevan.makerspace.vo;

import java.util.ArrayList;

/**
 * One row of the new-service screen: type 0 is the header with topNewServices, type 1 a single
 * group buy.
 */
public class NewServiceHomeBean {
    private int type;
    private ArrayList<GroupOrderBean> topNewServices;
    private GroupOrderBean groupOrderBean;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ArrayList<GroupOrderBean> getTopNewServices() {
        return topNewServices;
    }

    public void setTopNewServices(ArrayList<GroupOrderBean> topNewServices) {
        this.topNewServices = topNewServices;
    }

    public GroupOrderBean getGroupOrderBean() {
        return groupOrderBean;
    }

    public void setGroupOrderBean(GroupOrderBean groupOrderBean) {
        this.groupOrderBean = groupOrderBean;
    }
}
