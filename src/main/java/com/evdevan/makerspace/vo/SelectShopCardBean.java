/*
 * Carries a card's face value and remaining money between screens by writing both strings into a
 * Parcel and reading them back in the same order.
 */
package com.evdevan.makerspace.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A shopping card that can pay an order. Lists of it arrive as the "cardLists" extra and the chosen
 * one goes back as "selectShopCardBean", hence Parcelable.
 */
public class SelectShopCardBean implements Parcelable {
    private String denomination;
    private String money;

    public SelectShopCardBean() {
    }

    /**
     * Reads the two fields in exactly the order writeToParcel writes them. Changing one order
     * without the other would silently swap denomination and money.
     */
    protected SelectShopCardBean(Parcel in) {
        denomination = in.readString();
        money = in.readString();
    }

    public String getDenomination() {
        return denomination;
    }

    public void setDenomination(String denomination) {
        this.denomination = denomination;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(denomination);
        dest.writeString(money);
    }

    @Override
    public int describeContents() {
        // Zero, because the parcel holds only strings and no file descriptors.
        return 0;
    }

    /**
     * Android looks up this exact public static field named CREATOR to rebuild instances. Renaming
     * it or making it non-static breaks reading the extras.
     */
    public static final Creator<SelectShopCardBean> CREATOR = new Creator<SelectShopCardBean>() {
        @Override
        public SelectShopCardBean createFromParcel(Parcel in) {
            return new SelectShopCardBean(in);
        }

        @Override
        public SelectShopCardBean[] newArray(int size) {
            return new SelectShopCardBean[size];
        }
    };
}
