package com.syvitia.crm.ext.message;

/**
 * Progress of the first CRM state load made by IGGMessageManager.init().
 */
public enum LoadInitMessageState {
    Free,
    Loading,
    Finish,
    Error
}
