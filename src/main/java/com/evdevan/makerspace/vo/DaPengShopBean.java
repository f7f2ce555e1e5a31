package com.evdevan.makerspace.vo;

import java.io.Serializable;

/**
 * A market shop from the "list" array of GET_ALL_SHOPLISTS, GET_DAPENG_SHOPLISTS and GET_SHOPLISTS.
 * Serializable because the picked shops are kept in a history file.
 */
public class DaPengShopBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Mean earth radius in metres, used by getDistance.
     */
    private static final double EARTH_RADIUS = 6371008.8;

    private String shopid;
    /**
     * "1" for a self-run shop.
     */
    private String selfsupport;
    private String place;
    private String market;
    private String shop;
    /**
     * Price of a shopping bag, passed on as "shoppackmoney".
     */
    private String shoppingbag;
    /**
     * The shop's own latitude, as text.
     */
    private String latitude;
    /**
     * The shop's own longitude, as text.
     */
    private String longitude;
    /**
     * The user's position, set on the client before sorting; not in the JSON.
     */
    private double dlatitude;
    private double dlongitude;

    public String getShopid() {
        return shopid;
    }

    public void setShopid(String shopid) {
        this.shopid = shopid;
    }

    public String getSelfsupport() {
        return selfsupport;
    }

    public void setSelfsupport(String selfsupport) {
        this.selfsupport = selfsupport;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public String getShop() {
        return shop;
    }

    public void setShop(String shop) {
        this.shop = shop;
    }

    public String getShoppingbag() {
        return shoppingbag;
    }

    public void setShoppingbag(String shoppingbag) {
        this.shoppingbag = shoppingbag;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public double getDlatitude() {
        return dlatitude;
    }

    public void setDlatitude(double dlatitude) {
        this.dlatitude = dlatitude;
    }

    public double getDlongitude() {
        return dlongitude;
    }

    public void setDlongitude(double dlongitude) {
        this.dlongitude = dlongitude;
    }

    /**
     * Great-circle distance in metres from the user's position (dlatitude, dlongitude) to the
     * shop's latitude and longitude, by the haversine formula. The shop coordinates are parsed
     * here, so a missing or malformed one throws.
     */
    public double getDistance() {
        double lat1 = Math.toRadians(dlatitude);
        double lat2 = Math.toRadians(Double.parseDouble(latitude));
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(Double.parseDouble(longitude) - dlongitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
