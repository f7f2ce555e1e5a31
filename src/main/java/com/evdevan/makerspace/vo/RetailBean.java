/*
 * A plain data holder with one private String field per value and a matching getter and setter,
 * with no logic or checks. Every value is kept as text, so callers must parse numbers themselves
 * and must handle null for any field that was never set.
 */
package com.evdevan.makerspace.vo;

public class RetailBean {

    /**
     * The class has no equals or hashCode, so two beans with the same id are still unequal
     * objects.
     */
    private String id;
    private String spbh;
    private String sptm;
    private String bq;
    private String ejfl;
    private String sptp;
    private String spmc;
    private String spxl;
    private String xsdw;
    private String sppf;
    private String bz;
    private String shopid;
    /**
     * price and originalprice are Strings, so comparing or adding them needs parsing first, and an
     * empty or non-numeric value will fail to parse.
     */
    private String price;
    private String originalprice;
    private String abbreviation;
    private String yjfl;

    /**
     * stock is also text; nothing here checks that it is a non-negative number.
     */
    private String stock;

    public String getOriginalprice() {
        return originalprice;
    }

    public void setOriginalprice(String originalprice) {
        this.originalprice = originalprice;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public void setBz(String bz) {
        this.bz = bz;
    }

    public String getBz() {
        return bz;
    }

    public void setSpmc(String spmc) {
        this.spmc = spmc;
    }

    public String getSpmc() {
        return spmc;
    }

    public void setSpxl(String spxl) {
        this.spxl = spxl;
    }

    public String getSpxl() {
        return spxl;
    }

    public void setXsdw(String xsdw) {
        this.xsdw = xsdw;
    }

    public String getXsdw() {
        return xsdw;
    }

    public void setYjfl(String yjfl) {
        this.yjfl = yjfl;
    }

    public String getYjfl() {
        return yjfl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setEjfl(String ejfl) {
        this.ejfl = ejfl;
    }

    public String getEjfl() {
        return ejfl;
    }

    public void setShopid(String shopid) {
        this.shopid = shopid;
    }

    public String getShopid() {
        return shopid;
    }

    public void setBq(String bq) {
        this.bq = bq;
    }

    public String getBq() {
        return bq;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public String getStock() {
        return stock;
    }

    public void setSptm(String sptm) {
        this.sptm = sptm;
    }

    public String getSptm() {
        return sptm;
    }

    public void setSpbh(String spbh) {
        this.spbh = spbh;
    }

    public String getSpbh() {
        return spbh;
    }

    public void setSptp(String sptp) {
        this.sptp = sptp;
    }

    public String getSptp() {
        return sptp;
    }

    public void setSppf(String sppf) {
        this.sppf = sppf;
    }

    public String getSppf() {
        return sppf;
    }
}
