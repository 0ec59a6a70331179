package com.syvitia.sdk;

import com.syvitia.sdk.bean.IGGCharacter;
import com.syvitia.sdk.bean.IGGServerInfo;

import java.util.Map;

/**
 * Implemented by the game: tells the SDK which server and character the player is on.
 */
public interface IGGGameDelegate {
    IGGServerInfo getServerInfo();

    IGGCharacter getCharacter();

    Map<String, String> getCustomInfo();
}
