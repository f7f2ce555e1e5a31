package com.evdevan.makerspace.vo;

/**
 * A news item of the buyer home.
 */
public class InformationBean {
    private String title;
    /**
     * Label shown next to the title.
     */
    private String type;
    /**
     * URL of the article.
     */
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
