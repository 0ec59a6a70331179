package com.syvitia.crm.model.ticket.protocol;

/**
 * Const define of Ticket confirm evaluation type
 */
public interface TicketConfirmationTypes {
	/**
	 * These form two separate pairs, solved/unsolved and useful/useless.
	 */
	String SOLVED = "solved";
	String UNSOLVED = "unsolved";
	String USEFUL = "useful";
	String USELESS = "useless";
}
