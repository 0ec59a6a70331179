/*
 * String constants for filtering ticket lists; values are lowercase, and the combined filter joins
 * two status words with an underscore.
 */
package com.syvitia.crm.model.ticket.protocol;

/**
 * Const define of ticket filter type.
 */
public interface TicketFilterTypes {
	String FINISH = "finish";
	String RESOLVED = "resolved";
	String UNRESOLVED = "unresolved";
	String UNEVALUATED = "unevaluated";
	String UNFINISH = "unfinish";
	String RESOLVED_AND_UNEVALUATED = "resolved_and_unevaluated";
	String UNCONFIRMED = "unconfirmed";
}
