package com.evdevan.makerspace.net;

/**
 * One text field of a multipart upload (see OkHttpClientManager.post with a file).
 */
public class Param {
    private String key;
    private String value;

    public Param(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
