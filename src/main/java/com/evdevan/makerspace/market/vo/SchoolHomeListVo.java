package com.evdevan.makerspace.market.vo;

import java.util.ArrayList;

/**
 * One category section of the school market home: a title and its products.
 */
public class SchoolHomeListVo {
    /**
     * Section title.
     */
    private String dmnr;
    private ArrayList<SchoolHomeItemBean> list;

    public String getDmnr() {
        return dmnr;
    }

    public void setDmnr(String dmnr) {
        this.dmnr = dmnr;
    }

    public ArrayList<SchoolHomeItemBean> getList() {
        return list;
    }

    public void setList(ArrayList<SchoolHomeItemBean> list) {
        this.list = list;
    }
}
