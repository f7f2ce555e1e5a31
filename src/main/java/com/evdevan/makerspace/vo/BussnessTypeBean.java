package com.evdevan.makerspace.vo;

import java.io.Serializable;

/**
 * A merchant type built from the "result" array of GET_MERCHANTSTYPE. Serializable because lists of
 * it travel as the "data" and "bussnesstypelist" extras.
 */
public class BussnessTypeBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String dmnr;
    private String dmmc;
    private String dm;
    /**
     * Whether the type is selected in the grid. It is client state only and is left out of equals.
     */
    private boolean select;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDmnr() {
        return dmnr;
    }

    public void setDmnr(String dmnr) {
        this.dmnr = dmnr;
    }

    public String getDmmc() {
        return dmmc;
    }

    public void setDmmc(String dmmc) {
        this.dmmc = dmmc;
    }

    public String getDm() {
        return dm;
    }

    public void setDm(String dm) {
        this.dm = dm;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    /**
     * Two beans are equal when their ids are equal, so a bean that came back through an intent
     * matches the one built afresh from the server list.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BussnessTypeBean that = (BussnessTypeBean) o;
        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
