package com.syvitia.sdk.account.emailauthentication.compat;

/**
 * Keys IGGAccountEmailAuthentication signs and sends its requests with.
 */
public interface IGGEmailVerficationCodeSenderCompatProxy {
	public String getSecretKey();

	public String getAccesskey();

	public String getGameId();
}
