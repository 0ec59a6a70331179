package com.syvitia.crm.model.ticket.bean;

/**
 * A support (ticket) category; key names the scene it belongs to, e.g. "login".
 */
public class Category {

    private int id;
    private String name;
    private String key;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }
}
