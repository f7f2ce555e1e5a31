/*
 * Holds one shop as text fields with plain accessors and no derived values. Coded fields such as
 * type, ifopen and selfsupport are compared as strings. Coordinates, score and the express option
 * need parsing by the reader; none of that happens here, so a missing value stays null.
 */
package com.evdevan.makerspace.vo;

/**
 * A micro shop, one element of the "wstore" array of URL_SHOP_LIST or of the home data. Every field
 * is text; position1 is the longitude and position2 the latitude.
 */
public class MicroShopBean {
    private String id;
    private String abbreviation;
    private String mainbusiness;
    /**
     * Shop image path.
     */
    private String dpsy;
    /**
     * Each coordinate is a separate string, and building a point needs both parsed: position1
     * "116.4" and position2 "39.9" give longitude 116.4 and latitude 39.9. The order matters,
     * since swapping the two moves the point.
     */
    private String position1;
    private String position2;
    /**
     * "name|money" of the express option.
     */
    private String express;
    /**
     * "2" individual, "3" company.
     */
    private String type;
    private String selfsupport;
    /**
     * Rating as text, unlike the int score of ShopHeadDetailBean.
     */
    private String score;
    /**
     * "1" when open.
     */
    private String ifopen;
    private String place;
    private String wstoreinfo;
    private String wstorecategory;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getDpsy() {
        return dpsy;
    }

    public void setDpsy(String dpsy) {
        this.dpsy = dpsy;
    }

    public String getPosition1() {
        return position1;
    }

    public void setPosition1(String position1) {
        this.position1 = position1;
    }

    public String getPosition2() {
        return position2;
    }

    public void setPosition2(String position2) {
        this.position2 = position2;
    }

    /**
     * Returns the raw "name|money" text. Split it on an escaped bar, "\\|", because
     * String.split("|") treats the bar as an empty alternation and "a|b".split("|") yields "a",
     * "|", "b".
     */
    public String getExpress() {
        return express;
    }

    public void setExpress(String express) {
        this.express = express;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSelfsupport() {
        return selfsupport;
    }

    public void setSelfsupport(String selfsupport) {
        this.selfsupport = selfsupport;
    }

    /**
     * Text, so sorting by score needs a parse: as strings, "10.0" sorts before "9.5".
     */
    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getIfopen() {
        return ifopen;
    }

    public void setIfopen(String ifopen) {
        this.ifopen = ifopen;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getWstoreinfo() {
        return wstoreinfo;
    }

    public void setWstoreinfo(String wstoreinfo) {
        this.wstoreinfo = wstoreinfo;
    }

    public String getWstorecategory() {
        return wstorecategory;
    }

    public void setWstorecategory(String wstorecategory) {
        this.wstorecategory = wstorecategory;
    }
}
