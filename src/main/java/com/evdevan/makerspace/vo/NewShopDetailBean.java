/*
 * Models one row of the micro-shop home list as a tagged row. The type value says which of the
 * other fields the row uses, and the fields for other types stay null. A type 1 row can carry both
 * the group-buy list and the ad pictures at once. Code that binds a row must read the type first
 * and then touch only that row's fields.
 */
package com.evdevan.makerspace.vo;

import com.evdevan.makerspace.market.vo.SchoolHomeItemBean;
import java.util.ArrayList;

/**
 * One row of the micro-shop home: type 0 the shop header, 1 the ads and group buys, 2 the products.
 */
public class NewShopDetailBean {
    /**
     * Must be set before the row is bound. A value outside 0 to 2 matches none of the rows the
     * class comment lists.
     */
    private int type;
    private ShopHeadDetailBean shopHeadDetailBean;
    private ArrayList<GroupOrderBean> topNewServices;
    /**
     * Ad pictures for the type 1 row, stored next to the group buys in the same row rather than as
     * a row of their own.
     */
    private ArrayList<UrlVo> newShopAdPics;
    private ArrayList<SchoolHomeItemBean> retails;
    private SchoolHomeItemBean schoolHomeItemBean;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ShopHeadDetailBean getShopHeadDetailBean() {
        return shopHeadDetailBean;
    }

    public void setShopHeadDetailBean(ShopHeadDetailBean shopHeadDetailBean) {
        this.shopHeadDetailBean = shopHeadDetailBean;
    }

    public ArrayList<GroupOrderBean> getTopNewServices() {
        return topNewServices;
    }

    public void setTopNewServices(ArrayList<GroupOrderBean> topNewServices) {
        this.topNewServices = topNewServices;
    }

    public ArrayList<UrlVo> getNewShopAdPics() {
        return newShopAdPics;
    }

    public void setNewShopAdPics(ArrayList<UrlVo> newShopAdPics) {
        this.newShopAdPics = newShopAdPics;
    }

    public ArrayList<SchoolHomeItemBean> getRetails() {
        return retails;
    }

    public void setRetails(ArrayList<SchoolHomeItemBean> retails) {
        this.retails = retails;
    }

    public SchoolHomeItemBean getSchoolHomeItemBean() {
        return schoolHomeItemBean;
    }

    public void setSchoolHomeItemBean(SchoolHomeItemBean schoolHomeItemBean) {
        this.schoolHomeItemBean = schoolHomeItemBean;
    }
}
