/*
 * Mutable pair of strings that the game fills in and returns from
 * IGGLoginDelegate.thirdPlatformAccessToken; both fields start null, and nothing here checks them.
 */
package com.syvitia.sdk.account;

/**
 * A Facebook user id and its access token.
 */
public class IGGFaceBookPlatformAccessToken {

    private String userID;
    private String tokenString;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getTokenString() {
        return tokenString;
    }

    public void setTokenString(String tokenString) {
        this.tokenString = tokenString;
    }
}
