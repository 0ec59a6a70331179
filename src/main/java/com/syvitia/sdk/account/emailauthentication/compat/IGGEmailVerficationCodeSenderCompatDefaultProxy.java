package com.syvitia.sdk.account.emailauthentication.compat;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.account.IGGAccountSession;

/**
 * The SDK's secret key and game id, and the current session's access key ("" without a session,
 * as this proxy is read while IGGAccountEmailAuthentication is being built).
 */
public class IGGEmailVerficationCodeSenderCompatDefaultProxy implements IGGEmailVerficationCodeSenderCompatProxy {

	@Override
	public String getSecretKey() {
		return IGGSDK.sharedInstance().getSecretKey();
	}

	@Override
	public String getAccesskey() {
		return IGGAccountSession.currentSession != null ? IGGAccountSession.currentSession.getAccesskey() : "";
	}

	@Override
	public String getGameId() {
		return IGGSDK.sharedInstance().getGameId();
	}
}
