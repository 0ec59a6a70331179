package com.syvitia.diagnosis_tool.lib.upload;

/**
 * How an upload ended: the SN the server gave on success, or the error code and message.
 */
public class IGGUploadResult {

    private boolean isOK;
    private String SN;
    private int errorCode;
    private String message;

    public boolean isOK() {
        return isOK;
    }

    public void setOK(boolean isOK) {
        this.isOK = isOK;
    }

    public String getSN() {
        return SN;
    }

    public void setSN(String SN) {
        this.SN = SN;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
