package com.syvitia.diagnosis_tool.lib.net.service.bean;

/**
 * How a submission ended. A new instance means "not OK" with no code, as when the request could
 * not even be built.
 */
public class IGGSubmitResult {

    public boolean isOK;
    public int errorCode;
    public String message;
    public String sn;
}
