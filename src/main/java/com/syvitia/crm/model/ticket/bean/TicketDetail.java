/*
 * A full ticket as received from JSON, read through getters only. @SerializedName maps the
 * snake_case keys, and context holds the ticket's messages as TicketChatContent.
 */
package com.syvitia.crm.model.ticket.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A ticket with its form and messages; confirm state 0 unconfirmed, 1 to evaluate, 2 done; time in
 * unix seconds.
 */
public class TicketDetail {

    private String id;
    private String state;
    @SerializedName("confirm_state")
    private int confirmState;
    @SerializedName("auto_response")
    private String autoResponse;
    /**
     * Unix seconds, like TicketBrief.time.
     */
    private long time;
    @SerializedName("form_fields")
    private ArrayList<FormItem> formFields;
    /**
     * The message list; it is null, not empty, when the reply omits the key.
     */
    private ArrayList<TicketChatContent> context;

    public String getId() {
        return id;
    }

    public String getState() {
        return state;
    }

    public int getConfirmState() {
        return confirmState;
    }

    public String getAutoResponse() {
        return autoResponse;
    }

    public long getTime() {
        return time;
    }

    public ArrayList<FormItem> getFormFields() {
        return formFields;
    }

    public ArrayList<TicketChatContent> getContext() {
        return context;
    }
}
