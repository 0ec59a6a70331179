package com.syvitia.diagnosis_tool.lib.servlet.bean;

import com.syvitia.diagnosis_tool.lib.bean.IGGTestBean;

/**
 * The host a port reachability check targets.
 */
public class IGGPortReachableConfigure extends IGGTestBean {

    public IGGPortReachableConfigure(String domain, int port) {
        super(domain, port);
    }
}
