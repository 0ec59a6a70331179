package com.syvitia.crm.model.message.bean;

import java.util.ArrayList;

/**
 * Support part of the CRM state: the player's tickets with their states.
 */
public class Support {

    private ArrayList<Ticket> tickets;

    public ArrayList<Ticket> getTickets() {
        return tickets;
    }
}
