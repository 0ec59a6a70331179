package com.syvitia.crm.model.message.bean;

import com.google.gson.annotations.SerializedName;

/**
 * State of one ticket in the CRM state: its ticket state and confirmation state (0 unconfirmed, 1
 * to evaluate, 2 done).
 */
public class Ticket {

    private String state;
    @SerializedName("confirm_state")
    private int confirmState;

    public String getState() {
        return state;
    }

    public int getConfirmState() {
        return confirmState;
    }
}
