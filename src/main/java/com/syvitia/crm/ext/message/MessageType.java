package com.syvitia.crm.ext.message;

/**
 * Kinds of CRM messages a listener can subscribe to.
 */
public enum MessageType {
    SUPPORT
}
