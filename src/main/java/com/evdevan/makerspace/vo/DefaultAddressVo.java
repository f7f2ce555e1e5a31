/*
 * Holds one delivery address as eight separate text fields with plain getters and setters. Nothing
 * is checked, trimmed or combined, so each field stays null until its setter runs, and each getter
 * returns exactly what was stored.
 */
package com.evdevan.makerspace.vo;

/**
 * The default address, the "list" object of DEFAULT_ADDRESS and DEFAULT_ADDRESS_V3. AddressBean extends
 * it as the Parcelable picked address.
 */
public class DefaultAddressVo {
    private String name;
    /**
     * tel is kept as given, with no format check, and an empty string and null stay distinct
     * values.
     */
    private String tel;
    private String province;
    private String city;
    private String area;
    /**
     * college, dormitory and doorplate are separate fields, and no method here builds one address
     * line, so a reader that shows the full address must join them itself.
     */
    private String college;
    private String dormitory;
    private String doorplate;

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
}
