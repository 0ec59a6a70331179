package com.syvitia.diagnosis_tool.lib.servlet.bean;

/**
 * The host a port reachability check targets.
 */
public class IGGPortReachableConfigure {

    private String domain;
    private int port;

    public IGGPortReachableConfigure(String domain, int port) {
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
