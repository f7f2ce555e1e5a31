/*
 * Holds the c_logo, c_dmnr, createtime, state and num values of one buyer order row as strings,
 * with plain getters and setters that neither check nor convert them.
 */
package com.evdevan.makerspace.vo;

/**
 * A buyer order row as COrderListAdapter shows it.
 */
public class COrderVo {
    private String c_logo;
    private String c_dmnr;
    private String createtime;
    /**
     * Order state code as text.
     */
    private String state;
    /**
     * num is a string too, so any arithmetic on it needs parsing first.
     */
    private String num;

    public String getC_logo() {
        return c_logo;
    }

    public void setC_logo(String c_logo) {
        this.c_logo = c_logo;
    }

    public String getC_dmnr() {
        return c_dmnr;
    }

    public void setC_dmnr(String c_dmnr) {
        this.c_dmnr = c_dmnr;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }
}
