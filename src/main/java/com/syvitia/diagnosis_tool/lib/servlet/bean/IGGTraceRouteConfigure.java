package com.syvitia.diagnosis_tool.lib.servlet.bean;

/**
 * The host a traceroute check targets.
 */
public class IGGTraceRouteConfigure {

    private String domain;
    private int port;

    public IGGTraceRouteConfigure(String domain, int port) {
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
