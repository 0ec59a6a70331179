package com.syvitia.sdk.account.iggpassport.bean;

/**
 * The token the passport page hands back after the user has signed in.
 */
public class IGGPassportTokenResult {

    private final String token;

    public IGGPassportTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
