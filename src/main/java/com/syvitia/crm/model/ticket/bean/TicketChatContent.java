/*
 * One ticket message, either filled from JSON or built locally through the setters. The copy
 * constructor lets a caller duplicate a message and then change the copy's id, content, time or
 * name without touching the original. The pay fields amount, currency and rmid have getters only,
 * so they come from JSON or from a copy.
 */
package com.syvitia.crm.model.ticket.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One message of a ticket: type user or cs, content type text, image or pay, time in unix seconds;
 * a pay message carries amount, currency and the repayment id.
 */
public class TicketChatContent {

    private String id;
    private String type;
    @SerializedName("content_type")
    private String contentType;
    private String content;
    private long time;
    private String name;
    private String amount;
    private String currency;
    /**
     * Stays 0 on messages that carry no repayment id.
     */
    private int rmid;

    /**
     * Used when Gson creates the object and when a local message is built field by field.
     */
    public TicketChatContent() {
    }

    /**
     * Copies each field one by one; the strings are immutable, so sharing them is enough, and
     * later setter calls on either object do not affect the other.
     */
    public TicketChatContent(TicketChatContent other) {
        id = other.id;
        type = other.type;
        contentType = other.contentType;
        content = other.content;
        time = other.time;
        name = other.name;
        amount = other.amount;
        currency = other.currency;
        rmid = other.rmid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public int getRmid() {
        return rmid;
    }
}
