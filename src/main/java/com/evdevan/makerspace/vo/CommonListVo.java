/*
 * Wraps a single dmnr string so a list of entries can go into an intent: the string is written to
 * a Parcel and read back by the CREATOR through the Parcel constructor.
 */
package com.evdevan.makerspace.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A code-table entry shown in CommonLocalListActivity; the list arrives as the "lists" extra, hence
 * Parcelable.
 */
public class CommonListVo implements Parcelable {
    private String dmnr;

    public CommonListVo() {
    }

    /**
     * Reads the one string writeToParcel writes; a field added later must be written and read in
     * the same order.
     */
    protected CommonListVo(Parcel in) {
        dmnr = in.readString();
    }

    public String getDmnr() {
        return dmnr;
    }

    public void setDmnr(String dmnr) {
        this.dmnr = dmnr;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dmnr);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CommonListVo> CREATOR = new Creator<CommonListVo>() {
        @Override
        public CommonListVo createFromParcel(Parcel in) {
            return new CommonListVo(in);
        }

        @Override
        public CommonListVo[] newArray(int size) {
            return new CommonListVo[size];
        }
    };
}
