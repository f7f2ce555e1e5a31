package com.evdevan.makerspace.vo;

import java.io.Serializable;

/**
 * A business (demand) type from the "result" array of GET_SECOND_CLASS. Serializable because the
 * list travels as the "businessBeanLists" extra.
 */
public class BusinessBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String dmnr;
    /**
     * Icon path, appended to the image host by the readers.
     */
    private String logo;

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

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
