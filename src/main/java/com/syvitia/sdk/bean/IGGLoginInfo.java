/*
 * Plain mutable bean with thirteen fields; each setter only stores its value, and each getter
 * returns it. Strings start null and the two ints start at 0, so an unset int cannot be told apart
 * from a real 0.
 */
package com.syvitia.sdk.bean;

/**
 * What a login or bind request sends: the guest device id or third-party credentials, the game and
 * how long the access key is to stay valid (seconds).
 */
public class IGGLoginInfo {

    private String guest;
    private String key;
    /**
     * Seconds the access key should stay valid; for example, 86400 asks for one day. As an int it
     * cannot go past about 68 years.
     */
    private int keepTime;
    private String gameId;
    /**
     * Kept separate from accessKey below; setting one never changes the other.
     */
    private String rdAccessKey;
    private String platformId;
    private String type;
    /**
     * A bare int; no allowed range is enforced here.
     */
    private int flag;
    private String authCode;
    private String platformSecret;
    private String googlePlusToken;
    private String accessKey;
    /**
     * Stored exactly as given, with no trimming and no length check.
     */
    private String verificationCode;

    public String getGuest() {
        return guest;
    }

    public void setGuest(String guest) {
        this.guest = guest;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getKeepTime() {
        return keepTime;
    }

    /**
     * Zero and negative values are stored without complaint, so any check must happen before this
     * call.
     */
    public void setKeepTime(int keepTime) {
        this.keepTime = keepTime;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getRdAccessKey() {
        return rdAccessKey;
    }

    public void setRdAccessKey(String rdAccessKey) {
        this.rdAccessKey = rdAccessKey;
    }

    public String getPlatformId() {
        return platformId;
    }

    public void setPlatformId(String platformId) {
        this.platformId = platformId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getPlatformSecret() {
        return platformSecret;
    }

    public void setPlatformSecret(String platformSecret) {
        this.platformSecret = platformSecret;
    }

    public String getGooglePlusToken() {
        return googlePlusToken;
    }

    public void setGooglePlusToken(String googlePlusToken) {
        this.googlePlusToken = googlePlusToken;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }
}
