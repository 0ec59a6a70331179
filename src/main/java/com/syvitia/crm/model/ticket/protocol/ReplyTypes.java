package com.syvitia.crm.model.ticket.protocol;

/**
 * Const define of reply Type.
 */
public interface ReplyTypes {
	/**
	 * Only two reply types are defined, and matching is case-sensitive.
	 */
	String USER = "user";
	String CS = "cs";
}
