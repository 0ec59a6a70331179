package com.syvitia.sdk.account.mobilephonenumberauthentication;

/**
 * Keys IGGMobilePhoneNumberAuthentication signs and sends its requests with.
 */
public interface IGGMobilePhoneNumberAuthenticationCompatProxy {
    String getAccessKey();

    String getGameId();

    String getSecretKey();

    boolean isCGIApiUseHttps();
}
