package com.evdevan.makerspace.vo;

/**
 * A group buy as the home, shop and service lists show it. Built by hand from the "buying" arrays,
 * whose keys equal these field names. Prices and the rating are text that the readers parse as
 * floats.
 */
public class GroupOrderBean {
    private String id;
    private String groupname;
    private String groupprice;
    private String retailprice;
    /**
     * Comma-separated image paths; only the first is shown.
     */
    private String image;
    private String personnum;
    /**
     * Rating as text.
     */
    private String assessment;
    /**
     * Shop name.
     */
    private String abbreviation;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public String getGroupprice() {
        return groupprice;
    }

    public void setGroupprice(String groupprice) {
        this.groupprice = groupprice;
    }

    public String getRetailprice() {
        return retailprice;
    }

    public void setRetailprice(String retailprice) {
        this.retailprice = retailprice;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPersonnum() {
        return personnum;
    }

    public void setPersonnum(String personnum) {
        this.personnum = personnum;
    }

    public String getAssessment() {
        return assessment;
    }

    public void setAssessment(String assessment) {
        this.assessment = assessment;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }
}
