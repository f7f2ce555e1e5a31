package com.evdevan.makerspace.market.vo;

/**
 * A product shown in the shop home grids, e.g. one element of the "retails" array of
 * GET_NEW_SHOPDETAIL. All fields are text, as in RetailBean.
 */
public class SchoolHomeItemBean {
    private String id;
    /**
     * Image path without "http://".
     */
    private String sptp;
    private String spmc;
    private String price;
    /**
     * Shop name.
     */
    private String abbreviation;
    /**
     * Stock as text; parsed as an int by the readers.
     */
    private String stock;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSptp() {
        return sptp;
    }

    public void setSptp(String sptp) {
        this.sptp = sptp;
    }

    public String getSpmc() {
        return spmc;
    }

    public void setSpmc(String spmc) {
        this.spmc = spmc;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }
}
