/*
 * Adds a list of cities, which starts empty until set.
 */
package cn.qqtheme.framework.entity;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the AndroidPicker province entity, holding its cities. */
public class Province extends Area {
    private List<City> cities = new ArrayList<>();

    public Province() {
    }

    public Province(String areaId, String areaName) {
        super(areaId, areaName);
    }

    public List<City> getCities() {
        return cities;
    }

    public void setCities(List<City> cities) {
        this.cities = cities;
    }
}
