package com.syvitia.sdk.account;

/**
 * Supplies the id a guest logs in with. An empty id makes the SDK use its own device UUID; an
 * exception makes it use the stored device id.
 */
public interface IGGGuest {
    String getIdentifier() throws Exception;
}
