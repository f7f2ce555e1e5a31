/*
 * Holds detail values as private fields, each with a getter and setter and no logic. Every field
 * is a String except score. The javadoc on some fields is the only description of the values, and
 * the remaining fields follow the same get/set pattern without checks.
 */
package com.evdevan.makerspace.vo;

public class ShopHeadDetailBean {
    /**
     * 别名
     */
    private String abbreviation;
    /**
     * business is a separate field from businessrange, businesstype and mainbusiness; each has its
     * own setter, and none is derived from another.
     */
    private String business;
    /**
     * 经营范围
     */
    private String  businessrange;
    /**
     * 经营类型
     */
    private String businesstype;
    /**
     * 主营
     */
    private String mainbusiness;
    /**
     * ID
     */
    private String id;
    /**
     * logo is stored exactly as given; no format is checked here.
     */
    private String logo;
    private String legalperson;
    private String wstoreinfo;
    /**
     * 场所
     */
    private String place;
    /**
     * remarks and info are separate free-text fields with no length limit applied here.
     */
    private String remarks;
    private String scale;
    /**
     * 开张时间
     */
    private String setuptime;

    /**
     * starttime and endtime are Strings, so any ordering check between them has to parse them
     * first; nothing here enforces that endtime comes after starttime.
     */
    private String starttime,endtime,dpxc,dpxq;
    /**
     * score is the only numeric field, and it defaults to 0, so an unset score cannot be told
     * apart from a real score of 0.
     */
    private int score;
    /**
     * Five String fields are declared on one line, and each still has its own getter and setter
     * below.
     */
    private String position1,position2,tel2,info,notices;

    /**
     * registeredcapital is kept as text, so any amount or unit stays exactly as supplied.
     */
    private String registeredcapital;
    private String registrationauthority;

    public String getWstoreinfo() {
        return wstoreinfo;
    }

    public void setWstoreinfo(String wstoreinfo) {
        this.wstoreinfo = wstoreinfo;
    }

    public String getNotices() {
        return notices;
    }

    public void setNotices(String notices) {
        this.notices = notices;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setBusiness(String business) {
        this.business = business;
    }

    public String getBusiness() {
        return business;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setLegalperson(String legalperson) {
        this.legalperson = legalperson;
    }

    public String getLegalperson() {
        return legalperson;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    public String getScale() {
        return scale;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getPlace() {
        return place;
    }

    public void setBusinessrange(String businessrange) {
        this.businessrange = businessrange;
    }

    public String getBusinessrange() {
        return businessrange;
    }

    public void setMainbusiness(String mainbusiness) {
        this.mainbusiness = mainbusiness;
    }

    public String getMainbusiness() {
        return mainbusiness;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getLogo() {
        return logo;
    }

    public void setDpxc(String dpxc) {
        this.dpxc = dpxc;
    }

    public String getDpxc() {
        return dpxc;
    }

    public void setDpxq(String dpxq) {
        this.dpxq = dpxq;
    }

    public String getDpxq() {
        return dpxq;
    }

    /**
     * setScore accepts any int, including negatives; no range is enforced.
     */
    public void setScore(int score) {
        this.score = score;
    }

    public int getScore() {
        return score;
    }

    public void setPosition1(String position1) {
        this.position1 = position1;
    }

    public String getPosition1() {
        return position1;
    }

    public void setPosition2(String position2) {
        this.position2 = position2;
    }

    public String getPosition2() {
        return position2;
    }

    public void setTel2(String tel2) {
        this.tel2 = tel2;
    }

    public String getTel2() {
        return tel2;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getInfo() {
        return info;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRegisteredcapital(String registeredcapital) {
        this.registeredcapital = registeredcapital;
    }

    public String getRegisteredcapital() {
        return registeredcapital;
    }

    /**
     * setuptime is stored as raw text; no date parsing happens here.
     */
    public void setSetuptime(String setuptime) {
        this.setuptime = setuptime;
    }

    public String getSetuptime() {
        return setuptime;
    }

    public void setRegistrationauthority(String registrationauthority) {
        this.registrationauthority = registrationauthority;
    }

    public String getRegistrationauthority() {
        return registrationauthority;
    }

    public void setBusinesstype(String businesstype) {
        this.businesstype = businesstype;
    }

    public String getBusinesstype() {
        return businesstype;
    }
}
