package com.syvitia.sdk.bean;

/**
 * One app configuration as the server keeps it: its id and its content, unread.
 */
public class IGGAppConfig {

    private final int id;
    private final String rawString;

    public IGGAppConfig(int id, String rawString) {
        this.id = id;
        this.rawString = rawString;
    }

    public int getId() {
        return id;
    }

    public String getRawString() {
        return rawString;
    }
}
