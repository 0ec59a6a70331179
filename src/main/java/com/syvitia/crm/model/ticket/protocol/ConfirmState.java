package com.syvitia.crm.model.ticket.protocol;

/**
 * The states of whether confirmed if used the ticket.
 */
public interface ConfirmState {
	/**
	 * Interface fields are implicitly public static final, and these take the values 0 to 2.
	 */
	int UNCONFIRM_UNEVALUATION = 0;
	int CONFIRM_UNEVALUATION = 1;
	int CONFIRM_EVALUATION = 2;
}
