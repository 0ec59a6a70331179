package com.syvitia.diagnosis_tool.lib.bean;

import java.io.Serializable;

/**
 * One host to check: a domain for ping, nslookup and traceroute, and a port for the connectivity
 * probe (0 for none). Travels to the screen inside a Bundle, so it is Serializable.
 */
public class IGGTestBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String domain;
    private int port;

    public IGGTestBean(String domain, int port) {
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
