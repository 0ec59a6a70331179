package com.syvitia.sdk.account;

import com.syvitia.sdk.service.request2.IGGThirdPartyAuthorizationProfile;

/**
 * A Huawei player to log in or bind with. The player id is the authorization's token.
 */
public class IGGHuaweiAuthenticationProfile extends IGGThirdPartyAuthorizationProfile {

    private final String playerId;
    private final String displayName;

    public IGGHuaweiAuthenticationProfile(String playerId, String displayName) {
        this.playerId = playerId;
        this.displayName = displayName;
        setToken(playerId);
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }
}
