package com.syvitia.sdk.service.request;

/**
 * Which family of servers a service URL is built for.
 */
public enum IGGRuleType {
    /** The user management (account) servers. */
    UMS
}
