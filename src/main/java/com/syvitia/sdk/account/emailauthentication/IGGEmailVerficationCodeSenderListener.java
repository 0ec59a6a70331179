package com.syvitia.sdk.account.emailauthentication;

import com.syvitia.sdk.error.IGGException;

/**
 * Result of sending an e-mail verification code; the result is null on error.
 */
public interface IGGEmailVerficationCodeSenderListener {
	public void onSend(IGGException error, IGGEmailVerficationCodeSenderResult result);
}
