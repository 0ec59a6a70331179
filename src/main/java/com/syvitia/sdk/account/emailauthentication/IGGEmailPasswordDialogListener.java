package com.syvitia.sdk.account.emailauthentication;

/**
 * Told when a password dialog closes.
 */
public interface IGGEmailPasswordDialogListener {
	public void onClose();
}
