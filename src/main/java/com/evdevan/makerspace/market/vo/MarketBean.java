package com.evdevan.makerspace.market.vo;

import java.util.ArrayList;

/**
 * One row of the school market home list. type 0 is the shop header (banner, name, notice, phone)
 * and type 1 a category section carried by schoolHomeListVo.
 */
public class MarketBean {
    /**
     * View type: 0 shop header, 1 category section.
     */
    private int type;
    /**
     * Banner image URLs, handed to Banner.setImages as they are.
     */
    private ArrayList<String> urls;
    private String abbreviation;
    private String mainbusiness;
    /**
     * Logo path without "http://".
     */
    private String logo;
    /**
     * Shop notice. Here it is notice, where ShopHeadDetailBean has notices.
     */
    private String notice;
    private String tel2;
    private SchoolHomeListVo schoolHomeListVo;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ArrayList<String> getUrls() {
        return urls;
    }

    public void setUrls(ArrayList<String> urls) {
        this.urls = urls;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public String getMainbusiness() {
        return mainbusiness;
    }

    public void setMainbusiness(String mainbusiness) {
        this.mainbusiness = mainbusiness;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getTel2() {
        return tel2;
    }

    public void setTel2(String tel2) {
        this.tel2 = tel2;
    }

    public SchoolHomeListVo getSchoolHomeListVo() {
        return schoolHomeListVo;
    }

    public void setSchoolHomeListVo(SchoolHomeListVo schoolHomeListVo) {
        this.schoolHomeListVo = schoolHomeListVo;
    }
}
