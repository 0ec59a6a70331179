/*
 * String constants for ticket states; unlike the lowercase filter and reply values, each begins
 * with a capital letter.
 */
package com.syvitia.crm.model.ticket.protocol;

/**
 * Const define of ticket state type.
 */
public interface TicketStateTypes {
	String TICKET_STATE_PENDING = "Pending";
	String TICKET_STATE_UNREPLIED = "Unreplied";
	String TICKET_STATE_REPLIED = "Replied";
	String TICKET_STATE_PROCESSING = "Processing";
	String TICKET_STATE_RESOLVED = "Resolved";
}
