package com.syvitia.sdk.account.emailauthentication;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.account.IGGAccountSession;

import java.util.Locale;

/**
 * The SDK's game id, the current session's access key ("" without a session) and the device
 * language.
 */
public class IGGEmailPasswordRetrieveDefaultCompatProxy implements IGGEmailPasswordDialogCompatProxy {

	@Override
	public String getLang() {
		return Locale.getDefault().getLanguage();
	}

	@Override
	public String getGameId() {
		return IGGSDK.sharedInstance().getGameId();
	}

	@Override
	public String getAccessKey() {
		return IGGAccountSession.currentSession != null ? IGGAccountSession.currentSession.getAccesskey() : "";
	}
}
