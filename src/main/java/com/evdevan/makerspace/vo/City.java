package com.evdevan.makerspace.vo;

/**
 * A city of the city picker. Not the same class as cn.qqtheme.framework.entity.City.
 */
public class City {
    private String name;
    /**
     * The name in pinyin (asset cities.json); its first letter files the city under the side bar's letter.
     */
    private String pinyin;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }
}
