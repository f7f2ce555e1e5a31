package com.evdevan.makerspace.vo;

/**
 * A home category tile. dm is a numeric code as text that the readers sort by.
 */
public class LoginListVo {
    private String id;
    private String dm;
    private String dmnr;
    /**
     * "1" when the category is open.
     */
    private String state;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
