package com.syvitia.diagnosis_tool.lib.servlet.bean;

/**
 * The host a ping check targets.
 */
public class IGGPingConfigure {

    private String domain;
    private int port;

    public IGGPingConfigure(String domain, int port) {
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
