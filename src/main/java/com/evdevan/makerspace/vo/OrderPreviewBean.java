/*
 * Collects everything the order request needs as strings, plus the list of product lines, and is
 * then serialized whole into one JSON value. Because null fields are dropped, a setter that is
 * never called removes its key from the request instead of sending an empty value. Numbers, flags
 * and ids all travel as text, so callers must format them before setting them.
 */
package com.evdevan.makerspace.vo;

import java.util.List;

/**
 * The order posted to URL_THIRD_ORDER as JSON in the "result" param. Gson writes the field names as
 * the keys and leaves out null fields.
 */
public class OrderPreviewBean {
    private String uid;
    private String remarks;
    private String timearea;
    /**
     * One OrderGood per product line. An empty list is still written as an empty JSON array, while
     * null leaves the detail key out entirely.
     */
    private List<OrderGood> detail;
    private String shopid;
    /**
     * "1" to use red packets, "2" not.
     */
    private String ifredenvelopes;
    private String vcardid;
    /**
     * The underscore in the name is kept because the field name becomes the JSON key. Renaming
     * this field would change the key the request sends.
     */
    private String business_uid;
    private String name;
    private String tel;
    private String express;
    private String distributiontype;
    private String deliveryfee;
    private String location;
    /**
     * Comma-separated cart line ids.
     */
    private String shoppingcartid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getTimearea() {
        return timearea;
    }

    public void setTimearea(String timearea) {
        this.timearea = timearea;
    }

    public List<OrderGood> getDetail() {
        return detail;
    }

    public void setDetail(List<OrderGood> detail) {
        this.detail = detail;
    }

    public String getShopid() {
        return shopid;
    }

    public void setShopid(String shopid) {
        this.shopid = shopid;
    }

    public String getIfredenvelopes() {
        return ifredenvelopes;
    }

    public void setIfredenvelopes(String ifredenvelopes) {
        this.ifredenvelopes = ifredenvelopes;
    }

    public String getVcardid() {
        return vcardid;
    }

    public void setVcardid(String vcardid) {
        this.vcardid = vcardid;
    }

    public String getBusiness_uid() {
        return business_uid;
    }

    public void setBusiness_uid(String business_uid) {
        this.business_uid = business_uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getExpress() {
        return express;
    }

    public void setExpress(String express) {
        this.express = express;
    }

    public String getDistributiontype() {
        return distributiontype;
    }

    public void setDistributiontype(String distributiontype) {
        this.distributiontype = distributiontype;
    }

    public String getDeliveryfee() {
        return deliveryfee;
    }

    public void setDeliveryfee(String deliveryfee) {
        this.deliveryfee = deliveryfee;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getShoppingcartid() {
        return shoppingcartid;
    }

    public void setShoppingcartid(String shoppingcartid) {
        this.shoppingcartid = shoppingcartid;
    }
}
