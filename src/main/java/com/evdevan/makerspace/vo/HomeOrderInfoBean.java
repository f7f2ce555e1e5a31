/*
 * Holds one order row of a buyer order list as text fields plus some client-side extras: a title
 * and type set locally, a list of detail rows, a print tick flag, an order kind and the raw JSON
 * object. Nothing here derives one field from another. count, money and detail are set separately,
 * so they agree only if the code filling them keeps them in step.
 */
package com.evdevan.makerspace.vo;

import com.evdevan.makerspace.market.vo.OrderMarketBean;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * One row of the buyer order list, built by hand from the "list0" to "list6" arrays of the order
 * lists. Every field is text; the comments give the JSON key where it differs from the field name.
 */
public class HomeOrderInfoBean {
    /**
     * Image paths of the order's products, from "sptp" (or the group buy's first "image").
     */
    private String images;
    /**
     * From "abbreviation".
     */
    private String shopName;
    /**
     * Number of products.
     */
    private String count;
    /**
     * From "total".
     */
    private String money;
    /**
     * state, usestate and pjstate are separate status codes held as text; nothing here relates
     * them, so a reader deciding what to show must combine them itself.
     */
    private String time;
    private String state;
    private String usestate;
    private String pjstate;
    /**
     * From "id".
     */
    private String orderid;
    private String moldtype;
    /**
     * shoppingbag and shoppingbagnum are two separate texts with no link enforced here; a reader
     * combining them must parse both and handle an empty value.
     */
    private String shoppingbag;
    private String shoppingbagnum;
    /**
     * Text like money, so adding the two needs a float parse of each: "12.5" + "3" as strings
     * concatenates to "12.53" instead of giving 15.5.
     */
    private String deliveryfee;
    private String condition;
    private String business_uid;
    private String shopid;
    private String coupon;
    /**
     * From "groupname".
     */
    private String goodName;
    private String buying_id;
    private String user_id;
    private String distributiontype;
    private String code;
    /**
     * Set on the client, not from the JSON.
     */
    private String orderTitle;
    /**
     * Set on the client: "0" to "6", one per source list.
     */
    private String orderType;
    /**
     * Null until setDetail runs; getDetail returns this same list, so adding to it changes this
     * row.
     */
    private ArrayList<OrderMarketBean.OrderMarketDetail> detail;
    /**
     * Whether the order is ticked for printing.
     */
    private boolean check;
    /**
     * Order kind for printing: "第三方零售", "自营零售" or "团购".
     */
    private String third;
    /**
     * The order's own JSON object, sent on as the receipt.
     */
    private JSONObject json;

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getUsestate() {
        return usestate;
    }

    public void setUsestate(String usestate) {
        this.usestate = usestate;
    }

    public String getPjstate() {
        return pjstate;
    }

    public void setPjstate(String pjstate) {
        this.pjstate = pjstate;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getMoldtype() {
        return moldtype;
    }

    public void setMoldtype(String moldtype) {
        this.moldtype = moldtype;
    }

    public String getShoppingbag() {
        return shoppingbag;
    }

    public void setShoppingbag(String shoppingbag) {
        this.shoppingbag = shoppingbag;
    }

    public String getShoppingbagnum() {
        return shoppingbagnum;
    }

    public void setShoppingbagnum(String shoppingbagnum) {
        this.shoppingbagnum = shoppingbagnum;
    }

    public String getDeliveryfee() {
        return deliveryfee;
    }

    public void setDeliveryfee(String deliveryfee) {
        this.deliveryfee = deliveryfee;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getBusiness_uid() {
        return business_uid;
    }

    public void setBusiness_uid(String business_uid) {
        this.business_uid = business_uid;
    }

    public String getShopid() {
        return shopid;
    }

    public void setShopid(String shopid) {
        this.shopid = shopid;
    }

    public String getCoupon() {
        return coupon;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public String getGoodName() {
        return goodName;
    }

    public void setGoodName(String goodName) {
        this.goodName = goodName;
    }

    public String getBuying_id() {
        return buying_id;
    }

    public void setBuying_id(String buying_id) {
        this.buying_id = buying_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getDistributiontype() {
        return distributiontype;
    }

    public void setDistributiontype(String distributiontype) {
        this.distributiontype = distributiontype;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getOrderTitle() {
        return orderTitle;
    }

    /**
     * Not read from the JSON, so it stays null unless the code building the row sets it
     * afterwards.
     */
    public void setOrderTitle(String orderTitle) {
        this.orderTitle = orderTitle;
    }

    /**
     * Returns the string as set, so a switch on it needs string cases ("0" to "6"), and a row
     * whose type was never set gives null, not "0".
     */
    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public ArrayList<OrderMarketBean.OrderMarketDetail> getDetail() {
        return detail;
    }

    public void setDetail(ArrayList<OrderMarketBean.OrderMarketDetail> detail) {
        this.detail = detail;
    }

    /**
     * A primitive boolean, so it starts false: a new row stays unticked until setCheck(true) runs.
     */
    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public String getThird() {
        return third;
    }

    public void setThird(String third) {
        this.third = third;
    }

    /**
     * Returns the stored JSONObject itself, so a caller that edits it changes what this row sends
     * on.
     */
    public JSONObject getJson() {
        return json;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }
}
