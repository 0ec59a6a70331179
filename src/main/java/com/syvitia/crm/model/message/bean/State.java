package com.syvitia.crm.model.message.bean;

/**
 * The CRM state the server answers to a ping.
 */
public class State {

    private Support support;

    public Support getSupport() {
        return support;
    }
}
