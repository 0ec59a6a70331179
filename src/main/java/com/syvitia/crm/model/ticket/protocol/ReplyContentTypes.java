/*
 * String constants naming the kind of content a ticket reply carries; every value is lowercase.
 */
package com.syvitia.crm.model.ticket.protocol;

/**
 * Const define of reply content Type.
 */
public interface ReplyContentTypes {
	String REPLY_TEXT = "text";
	String REPLY_IMAGE = "image";
	String REPLY_PAY = "pay";
	String REPLY_EMAIL = "email";
	String REPLY_CONFIRMATION = "confirmation";
	String REPLY_EVALUATION = "evaluation";
}
