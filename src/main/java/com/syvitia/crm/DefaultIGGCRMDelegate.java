/*
 * Supplies the CRM module with account, device, game, server and character values, read from the
 * current account session and from the SDK's shared instance and its game delegate.
 */
package com.syvitia.crm;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.account.IGGAccountSession;

/**
 * 默认的iggCRM代理
 *
 */
public class DefaultIGGCRMDelegate implements IGGCRMDelegate{

    public DefaultIGGCRMDelegate() {
    }

    @Override
    public String getAccesskey() {
        // Gives an empty string instead of null when no account session is active; getIGGId below
        // uses the same fallback.
        return IGGAccountSession.currentSession != null ? IGGAccountSession.currentSession.getAccesskey(): "";
    }

    @Override
    public String getGameId() {
        return IGGSDK.sharedInstance().getGameId();
    }

    @Override
    public String getDeviceRegisterId() {
        // Converts the device register id with toString, so the value the SDK holds must not be
        // null here.
        return IGGSDK.sharedInstance().getDeviceRegisterId().toString();
    }

    @Override
    public String getIGGId() {
        return IGGAccountSession.currentSession != null ? IGGAccountSession.currentSession.getIGGId() : "";
    }

    @Override
    public String getServerId() {
        // Goes through the game delegate's server info, and the two character getters below go
        // through its character object, each without a null check on the way.
        return IGGSDK.sharedInstance().getGameDelegate().getServerInfo().getServerId();
    }

    @Override
    public String getCharName() {
        return IGGSDK.sharedInstance().getGameDelegate().getCharacter().getCharName();
    }

    @Override
    public String getCharLevel() {
        return IGGSDK.sharedInstance().getGameDelegate().getCharacter().getLevel();
    }

    @Override
    public String getGameCustomInfo() {
        return "";
    }
}
