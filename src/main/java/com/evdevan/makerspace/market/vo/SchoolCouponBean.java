package com.evdevan.makerspace.market.vo;

/**
 * One coupon from the "list" array of COUPON_LIST, shown by CouponAdapter. All fields are text.
 */
public class SchoolCouponBean {
    private String id;
    private String name;
    /**
     * Amount taken off, e.g. "5.00".
     */
    private String money;
    /**
     * Least order total the coupon needs, e.g. "30".
     */
    private String condition;
    private String endtime;
    /**
     * "1" usable; anything else used or expired.
     */
    private String state;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
