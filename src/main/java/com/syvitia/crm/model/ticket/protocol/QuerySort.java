package com.syvitia.crm.model.ticket.protocol;

/**
 * Const define of ticket list sort rule.
 */
public interface QuerySort {
	/**
	 * Only these two sort directions are defined, both lowercase.
	 */
	String ASC = "asc";
	String DESC = "desc";
}
