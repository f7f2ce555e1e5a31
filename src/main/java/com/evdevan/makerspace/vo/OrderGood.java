package com.evdevan.makerspace.vo;

/**
 * One product line of an order sent to URL_THIRD_ORDER. Gson writes the field names as the keys.
 */
public class OrderGood {
    private String price;
    private String number;
    private String retailid;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getRetailid() {
        return retailid;
    }

    public void setRetailid(String retailid) {
        this.retailid = retailid;
    }
}
