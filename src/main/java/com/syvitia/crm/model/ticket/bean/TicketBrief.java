/*
 * One ticket row filled from JSON; @SerializedName maps the snake_case keys, and the other fields
 * match their keys by name.
 */
package com.syvitia.crm.model.ticket.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the ticket list; time is in unix seconds.
 */
public class TicketBrief {

    private String id;
    @SerializedName("category_name")
    private String categoryName;
    private String state;
    @SerializedName("has_new_state")
    private boolean hasNewState;
    /**
     * Unix seconds, so multiply by 1000 before handing it to APIs that expect milliseconds, e.g.
     * 1700000000 becomes 1700000000000.
     */
    private long time;

    public String getId() {
        return id;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getState() {
        return state;
    }

    public boolean isHasNewState() {
        return hasNewState;
    }

    public long getTime() {
        return time;
    }
}
