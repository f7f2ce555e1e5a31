/*
 * Carries one invoice choice as five text fields in a Serializable object. Nothing checks that the
 * fields fit together: for example, company and taxpayer can be set while content says no invoice.
 */
package com.evdevan.makerspace.vo;

import java.io.Serializable;

/**
 * The invoice choice of an order. Serializable because it travels as the "invoicBean" extra.
 */
public class InvoicBean implements Serializable {
    /**
     * Pinned at 1L: a copy written before a field was added reads back with that field null, while
     * a retyped field makes older copies unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * "1" or "2".
     */
    private String invoicetype;
    /**
     * "普通发票" or "增值税专用发票".
     */
    private String type;
    /**
     * "商品详情", "商品类别" or "不开发票".
     */
    private String content;
    private String company;
    private String taxpayer;

    public String getInvoicetype() {
        return invoicetype;
    }

    public void setInvoicetype(String invoicetype) {
        this.invoicetype = invoicetype;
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

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getTaxpayer() {
        return taxpayer;
    }

    public void setTaxpayer(String taxpayer) {
        this.taxpayer = taxpayer;
    }
}
