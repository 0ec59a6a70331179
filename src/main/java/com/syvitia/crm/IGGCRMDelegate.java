package com.syvitia.crm;

/**
 * Supplies the player's and the game's data to the support centre. An empty access key means no
 * one is logged in.
 */
public interface IGGCRMDelegate {

    String getAccesskey();

    String getGameId();

    String getDeviceRegisterId();

    String getIGGId();

    String getServerId();

    String getCharName();

    String getCharLevel();

    String getGameCustomInfo();
}
