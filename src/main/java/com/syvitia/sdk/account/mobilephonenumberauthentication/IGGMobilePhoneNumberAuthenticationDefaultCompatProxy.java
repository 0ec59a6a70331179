/*
 * Supplies the phone authentication requests with credentials from the global SDK and the current
 * account session. Each value is read at the time of the call.
 */
package com.syvitia.sdk.account.mobilephonenumberauthentication;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.account.IGGAccountSession;

public class IGGMobilePhoneNumberAuthenticationDefaultCompatProxy implements IGGMobilePhoneNumberAuthenticationCompatProxy {
    @Override
    public String getAccessKey() {
        // Reads the session on every call, so after a new login the key follows the new session.
        return IGGAccountSession.currentSession.getAccesskey();
    }

    @Override
    public String getGameId() {
        return IGGSDK.sharedInstance().getGameId();
    }

    @Override
    public String getSecretKey() {
        return IGGSDK.sharedInstance().getSecretKey();
    }

    @Override
    public boolean isCGIApiUseHttps() {
        return IGGSDK.sharedInstance().isUMSTransportSecurityEnabled();
    }
}
