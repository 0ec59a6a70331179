package com.syvitia.crm.model.message.bean;

/**
 * A CRM push message, e.g. {"code":101,"id":42}: codes 101 to 200 concern the support ticket id.
 */
public class Message {

    private int code;
    private int id;

    public int getCode() {
        return code;
    }

    public int getId() {
        return id;
    }
}
