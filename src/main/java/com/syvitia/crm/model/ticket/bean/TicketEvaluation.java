package com.syvitia.crm.model.ticket.bean;

/**
 * Scores of a ticket evaluation and the player's suggestion.
 */
public class TicketEvaluation {

    private int service;
    private int solution;
    private String suggestion;
}
