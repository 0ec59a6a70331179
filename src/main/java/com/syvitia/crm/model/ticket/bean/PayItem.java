package com.syvitia.crm.model.ticket.bean;

/**
 * An item to repay with: its store product id and price.
 */
public class PayItem {

    private String id;
    private float price;

    public String getId() {
        return id;
    }

    public float getPrice() {
        return price;
    }
}
