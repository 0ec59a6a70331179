package com.syvitia.sdk.service.request2;

/**
 * A third-party authorization to log in or bind with: the platform's name (e.g. "huawei",
 * "iggaccount") and the token the platform gave.
 */
public class IGGThirdPartyAuthorizationProfile {

    private String platform;
    private String token;

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
