/*
 * Receives how an upload ended; isOK tells whether getSN holds the server's SN.
 */
package com.syvitia.diagnosis_tool.lib.upload;

public interface IGGUploadResultListener {

    void onUploadResult(IGGUploadResult uploadResult);
}
