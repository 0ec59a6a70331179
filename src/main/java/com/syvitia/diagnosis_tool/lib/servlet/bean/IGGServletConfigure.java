package com.syvitia.diagnosis_tool.lib.servlet.bean;

/**
 * A servlet type (1 ping, 2 nslookup, 3 traceroute, 4 port reachability) with the configure that
 * servlet takes.
 */
public class IGGServletConfigure<T> {

    private int type;
    private T configure;

    public IGGServletConfigure(int type, T configure) {
        this.type = type;
        this.configure = configure;
    }

    public int getType() {
        return type;
    }

    public T getConfigure() {
        return configure;
    }
}
