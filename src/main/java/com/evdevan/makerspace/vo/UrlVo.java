package com.evdevan.makerspace.vo;

/**
 * An ad picture: the image path without "http://", the link opened on a tap (empty for none) and
 * the page title.
 */
public class UrlVo {
    private String content;
    private String linkaddress;
    private String name;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLinkaddress() {
        return linkaddress;
    }

    public void setLinkaddress(String linkaddress) {
        this.linkaddress = linkaddress;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
