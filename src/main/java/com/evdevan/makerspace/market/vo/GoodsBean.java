package com.evdevan.makerspace.market.vo;

/**
 * One collected product from the "list" array of COLLECTION_LIST, DAPENG_COLLECTION_LIST and
 * THIRD_COLLECTION_LIST. Not the same class as SchoolCarListVo.GoodsBean, which is a cart line.
 */
public class GoodsBean {
    private String id;
    /**
     * Id of the collection record, sent when the product is removed from the collection.
     */
    private String collectionid;
    /**
     * Image path without "http://".
     */
    private String sptp;
    private String spmc;
    private String yjfl;
    private String price;
    /**
     * Selection state of the row's checkbox. It is not in the JSON and starts false.
     */
    private boolean check;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCollectionid() {
        return collectionid;
    }

    public void setCollectionid(String collectionid) {
        this.collectionid = collectionid;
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

    public String getYjfl() {
        return yjfl;
    }

    public void setYjfl(String yjfl) {
        this.yjfl = yjfl;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
