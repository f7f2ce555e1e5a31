/*
 * Carries one typed entry for a list. The int type, given in the constructor and changeable
 * through setType, tags the entry, and the other fields hold the lists, coordinates or single shop
 * object that entry carries. Getters return the stored lists themselves rather than copies, so a
 * change made through a returned list shows in the bean.
 */
package com.evdevan.makerspace.vo;

import java.util.ArrayList;

public class HomeBean {
    /**
     * TYPE1 to TYPE8 are the consecutive values 0 to 7; neither the constructor nor setType checks
     * that a given type is one of them.
     */
    public static final int TYPE1 = 0X00;
    public static final int TYPE2 = 0X01;
    public static final int TYPE3 = 0X02;
    public static final int TYPE4 = 0X03;
    public static final int TYPE5 = 0X04;
    public static final int TYPE6 = 0X05;
    public static final int TYPE7 = 0X06;
    public static final int TYPE8 = 0X07;
    /**
     * Both coordinates stay 0.0 until set, so nothing here tells an unset location apart from one
     * at 0,0.
     */
    private double latitude,longitude;

    private int type;

    /**
     * indexAdUrls and indexAdUrls2 hold UrlVo items while indexAdUrls3 holds plain strings; each
     * stays null until its setter is called.
     */
    private ArrayList<UrlVo> indexAdUrls,indexAdUrls2;

    private ArrayList<String> indexAdUrls3;

    private ArrayList<RetailBean> homeRetails;

    private ArrayList<LoginListVo> homeTypes;

    private ArrayList<GroupOrderBean> buyingsGoodsGroup;

    private ArrayList<GroupOrderBean> buyingsServiceGroup;

    private ArrayList<InformationBean> infomation;

    /**
     * microShopBean is a single object rather than a list, and it stays null unless set.
     */
    private MicroShopBean microShopBean;

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public ArrayList<InformationBean> getInfomation() {
        return infomation;
    }

    public void setInfomation(ArrayList<InformationBean> infomation) {
        this.infomation = infomation;
    }

    public MicroShopBean getMicroShopBean() {
        return microShopBean;
    }

    public void setMicroShopBean(MicroShopBean microShopBean) {
        this.microShopBean = microShopBean;
    }

    public ArrayList<GroupOrderBean> getBuyingsServiceGroup() {
        return buyingsServiceGroup;
    }

    public void setBuyingsServiceGroup(ArrayList<GroupOrderBean> buyingsServiceGroup) {
        this.buyingsServiceGroup = buyingsServiceGroup;
    }

    public ArrayList<GroupOrderBean> getBuyingsGoodsGroup() {
        return buyingsGoodsGroup;
    }

    public void setBuyingsGoodsGroup(ArrayList<GroupOrderBean> buyingsGoodsGroup) {
        this.buyingsGoodsGroup = buyingsGoodsGroup;
    }

    public ArrayList<LoginListVo> getHomeTypes() {
        return homeTypes;
    }

    public void setHomeTypes(ArrayList<LoginListVo> homeTypes) {
        this.homeTypes = homeTypes;
    }

    public ArrayList<RetailBean> getHomeRetails() {
        return homeRetails;
    }

    public void setHomeRetails(ArrayList<RetailBean> homeRetails) {
        this.homeRetails = homeRetails;
    }

    public ArrayList<UrlVo> getIndexAdUrls() {
        return indexAdUrls;
    }

    public void setIndexAdUrls(ArrayList<UrlVo> indexAdUrls) {
        this.indexAdUrls = indexAdUrls;
    }

    /**
     * This is the only constructor, so every instance gets a type when it is created.
     */
    public HomeBean(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setIndexAdUrls2(ArrayList<UrlVo> indexAdUrls2) {
        this.indexAdUrls2 = indexAdUrls2;
    }

    public ArrayList<UrlVo> getIndexAdUrls2() {
        return indexAdUrls2;
    }

    public void setIndexAdUrls3(ArrayList<String> indexAdUrls3) {
        this.indexAdUrls3 = indexAdUrls3;
    }

    public ArrayList<String> getIndexAdUrls3() {
        return indexAdUrls3;
    }
}
