package com.syvitia.crm.model.ticket.bean;

/**
 * Reply to a posted message: the new message's id.
 */
public class ReplyId {

    private String id;

    public String getId() {
        return id;
    }
}
