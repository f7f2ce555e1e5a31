/*
 * Holds one red packet's display data exactly as listed: amount, the issuing business's logo and
 * short name, open state and time. Nothing is parsed or converted, so state must be compared
 * against the literal codes and money parsed before any arithmetic.
 */
package com.evdevan.makerspace.vo;

/**
 * One red packet from the "list" array of GET_REDPACK_LIST, shown by RedPackAdapter.
 */
public class RedPackbean {
    private String id;
    /**
     * Text as received. Parse it before summing or comparing amounts.
     */
    private String money;
    private String businesslogo;
    private String abbreviation;
    /**
     * "1" not opened yet, "2" opened.
     */
    private String state;
    private String time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getBusinesslogo() {
        return businesslogo;
    }

    public void setBusinesslogo(String businesslogo) {
        this.businesslogo = businesslogo;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
