package com.evdevan.makerspace.vo;

import java.util.ArrayList;

/**
 * Whole response of the group-buy lists (C_GROUP_ALL_LIST, B_GROUP_LIST, URL_C_GROUP_ALL_LIST).
 */
public class GroupListVo {
    /**
     * 1 on success.
     */
    private int sta;
    private ArrayList<ListBean> list;

    public int getSta() {
        return sta;
    }

    public void setSta(int sta) {
        this.sta = sta;
    }

    public ArrayList<ListBean> getList() {
        return list;
    }

    public void setList(ArrayList<ListBean> list) {
        this.list = list;
    }

    /**
     * One group buy of the list. The rows carry the same keys as the home and shop group-buys
     * (id, groupname, image, groupprice, retailprice, assessment, personnum, abbreviation), so the
     * fields are those of GroupOrderBean.
     */
    public static class ListBean extends GroupOrderBean {
    }
}
