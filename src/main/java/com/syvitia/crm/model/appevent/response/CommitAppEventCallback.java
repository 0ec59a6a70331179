/*
 * Receives the outcome of an app event commit: success with no data, or the exception.
 */
package com.syvitia.crm.model.appevent.response;

public interface CommitAppEventCallback {
    void onResponse();
    void onFailure(Exception e);
}
