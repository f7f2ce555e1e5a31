/*
 * Makes a delivery address parcelable: the eight address fields inherited from DefaultAddressVo
 * are written to and read back from a Parcel through their getters and setters.
 */
package com.evdevan.makerspace.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A delivery address picked on the address list screen and returned as the "data" extra, hence
 * Parcelable. Its fields are those of DefaultAddressVo.
 */
public class AddressBean extends DefaultAddressVo implements Parcelable {

    public AddressBean() {
    }

    /**
     * Reads the strings in exactly the order writeToParcel writes them; adding or reordering a
     * field means changing both, or values land in the wrong fields.
     */
    protected AddressBean(Parcel in) {
        setName(in.readString());
        setTel(in.readString());
        setProvince(in.readString());
        setCity(in.readString());
        setArea(in.readString());
        setCollege(in.readString());
        setDormitory(in.readString());
        setDoorplate(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getName());
        dest.writeString(getTel());
        dest.writeString(getProvince());
        dest.writeString(getCity());
        dest.writeString(getArea());
        dest.writeString(getCollege());
        dest.writeString(getDormitory());
        dest.writeString(getDoorplate());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this static field; the platform finds it by this name to rebuild beans
     * from an intent.
     */
    public static final Creator<AddressBean> CREATOR = new Creator<AddressBean>() {
        @Override
        public AddressBean createFromParcel(Parcel in) {
            return new AddressBean(in);
        }

        @Override
        public AddressBean[] newArray(int size) {
            return new AddressBean[size];
        }
    };
}
