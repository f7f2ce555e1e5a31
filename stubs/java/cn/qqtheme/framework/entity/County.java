package cn.qqtheme.framework.entity;

/** Stand-in for the AndroidPicker county entity. */
public class County extends Area {

    public County() {
    }

    public County(String areaId, String areaName) {
        super(areaId, areaName);
    }
}
