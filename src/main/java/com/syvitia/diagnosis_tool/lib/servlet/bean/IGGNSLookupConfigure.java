package com.syvitia.diagnosis_tool.lib.servlet.bean;

/**
 * The host a nslookup check targets.
 */
public class IGGNSLookupConfigure {

    private String domain;
    private int port;

    public IGGNSLookupConfigure(String domain, int port) {
        this.domain = domain;
        this.port = port;
    }

    public String getDomain() {
        return domain;
    }

    public int getPort() {
        return port;
    }
}
