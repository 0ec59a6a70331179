package com.syvitia.crm.model.appevent.bean;

/**
 * An in-app event sent as a JSON body: its name and the time in unix seconds.
 */
public class AppEvent {

    private String name;
    private String timestamp;

    public void setName(String name) {
        this.name = name;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
