package com.syvitia.sdk.account;

/**
 * Lets the game hand a Facebook token to IGGAccountLogin.login; null means none.
 */
public interface IGGLoginDelegate {
    IGGFaceBookPlatformAccessToken thirdPlatformAccessToken();
}
