package com.syvitia.sdk.account.emailauthentication;

/**
 * Values the password pages are opened with.
 */
public interface IGGEmailPasswordDialogCompatProxy {
	public String getLang();

	public String getGameId();

	public String getAccessKey();
}
