/*
 * Holds the label of one amount button and whether that button is currently selected, set and read
 * through plain getters and setters.
 */
package com.evdevan.makerspace.vo;

/**
 * One amount button of the shopping-card shop.
 */
public class MoneyBean {
    private String text;
    private boolean select;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
