package com.evdevan.makerspace.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A delivery address picked on the address list screen and returned as the "data" extra, hence
 * Parcelable. It has the same fields as DefaultAddressVo.
 */
public class AddressBean implements Parcelable {
    private String name;
    private String tel;
    private String province;
    private String city;
    private String area;
    private String college;
    private String dormitory;
    private String doorplate;

    public AddressBean() {
    }

    protected AddressBean(Parcel in) {
        name = in.readString();
        tel = in.readString();
        province = in.readString();
        city = in.readString();
        area = in.readString();
        college = in.readString();
        dormitory = in.readString();
        doorplate = in.readString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getCollege() {
        return college;
    }

    public void setCollege(String college) {
        this.college = college;
    }

    public String getDormitory() {
        return dormitory;
    }

    public void setDormitory(String dormitory) {
        this.dormitory = dormitory;
    }

    public String getDoorplate() {
        return doorplate;
    }

    public void setDoorplate(String doorplate) {
        this.doorplate = doorplate;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(tel);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(area);
        dest.writeString(college);
        dest.writeString(dormitory);
        dest.writeString(doorplate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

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
