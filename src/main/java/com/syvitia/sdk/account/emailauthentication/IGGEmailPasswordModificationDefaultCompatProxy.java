package com.syvitia.sdk.account.emailauthentication;

/**
 * The same values as the retrieve page's default proxy: the SDK's game id, the current session's
 * access key ("" without a session) and the device language.
 */
public class IGGEmailPasswordModificationDefaultCompatProxy extends IGGEmailPasswordRetrieveDefaultCompatProxy {
}
