package com.syvitia.sdk.bean;

/**
 * The game server the player is on. The game sets a numeric id; the SDK sends it as text, and
 * it is null until set.
 */
public class IGGServerInfo {

    private String serverId;

    public void setServerId(int serverId) {
        this.serverId = String.valueOf(serverId);
    }

    public String getServerId() {
        return serverId;
    }
}
