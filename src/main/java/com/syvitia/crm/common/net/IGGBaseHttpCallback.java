/*
 * Two-outcome callback: the raw response bytes on success, or the exception that ended the call on
 * failure.
 */
package com.syvitia.crm.common.net;

public interface IGGBaseHttpCallback {

    void onResponse(byte[] data);

    void onFailure(Exception e);
}
