package com.syvitia.crm.model.ticket.bean;

/**
 * One field of a ticket form (text, textarea, hidden, datetime, select or file) with its checks
 * (required, email, phone, image); sent back with the value filled in.
 */
public class FormItem {

    private String id;
    private String type;
    private String title;
    private String tips;
    private String[] filter;
    private String[] options;
    private String value;
    private int maxsize;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getTips() {
        return tips;
    }

    public String[] getFilter() {
        return filter;
    }

    public String[] getOptions() {
        return options;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getMaxsize() {
        return maxsize;
    }
}
