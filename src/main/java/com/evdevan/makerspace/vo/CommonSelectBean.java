package com.evdevan.makerspace.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A code-table entry from a "result" array (schools, delivery time slots, order filters).
 * Parcelable because lists of it travel as the "timedatas" extras and a single one as
 * "commonSelectBean".
 */
public class CommonSelectBean implements Parcelable {
    /**
     * Code; sent as the "screen" param by the order filter.
     */
    private String dm;
    /**
     * Display text. For time slots characters 6-7 are the hour and 9-10 the minute.
     */
    private String dmnr;

    public CommonSelectBean() {
    }

    protected CommonSelectBean(Parcel in) {
        dm = in.readString();
        dmnr = in.readString();
    }

    public String getDm() {
        return dm;
    }

    public void setDm(String dm) {
        this.dm = dm;
    }

    public String getDmnr() {
        return dmnr;
    }

    public void setDmnr(String dmnr) {
        this.dmnr = dmnr;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dm);
        dest.writeString(dmnr);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CommonSelectBean> CREATOR = new Creator<CommonSelectBean>() {
        @Override
        public CommonSelectBean createFromParcel(Parcel in) {
            return new CommonSelectBean(in);
        }

        @Override
        public CommonSelectBean[] newArray(int size) {
            return new CommonSelectBean[size];
        }
    };
}
