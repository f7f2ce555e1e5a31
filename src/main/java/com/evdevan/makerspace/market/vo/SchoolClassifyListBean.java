package com.evdevan.makerspace.market.vo;

/**
 * One product from the "list" array of URL_THIRD_GOODS_LIST.
 */
public class SchoolClassifyListBean {
    private String id;
    /**
     * Image path without "http://".
     */
    private String sptp;
    private String spmc;
    private String price;
    /**
     * Quantity in the cart, restored on the client from the adapter's map.
     */
    private int num;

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

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
