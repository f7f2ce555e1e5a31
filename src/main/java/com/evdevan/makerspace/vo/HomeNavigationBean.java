package com.evdevan.makerspace.vo;

/**
 * One tab of the bottom navigation bar: an icon resource id and a label.
 */
public class HomeNavigationBean {
    /**
     * R.drawable or R.mipmap id of the tab icon.
     */
    private int iconId;
    private String itemName;

    public HomeNavigationBean(int iconId, String itemName) {
        this.iconId = iconId;
        this.itemName = itemName;
    }

    public int getIconId() {
        return iconId;
    }

    public String getItemName() {
        return itemName;
    }
}
