package com.syvitia.crm.model.ticket.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to a new ticket: its id and the automatic response, if any.
 */
public class CommitTicketRepose {

    private String id;
    @SerializedName("auto_response")
    private String autoResponse;

    public String getId() {
        return id;
    }

    public String getAutoResponse() {
        return autoResponse;
    }
}
