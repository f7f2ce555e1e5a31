package com.isoft.selecttype;

/**
 * Stand-in for the private UI library: one entry of a SelectTypeView list, with the type (the
 * title it belongs to) it was made for.
 */
public class SelectTypeBean {

    private final String categoryName;
    private final String type;

    public SelectTypeBean(String categoryName, String type) {
        this.categoryName = categoryName;
        this.type = type;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getType() {
        return type;
    }
}
