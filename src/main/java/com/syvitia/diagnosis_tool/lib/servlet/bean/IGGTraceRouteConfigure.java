package com.syvitia.diagnosis_tool.lib.servlet.bean;

import com.syvitia.diagnosis_tool.lib.bean.IGGTestBean;

/**
 * The host a traceroute check targets.
 */
public class IGGTraceRouteConfigure extends IGGTestBean {

    public IGGTraceRouteConfigure(String domain, int port) {
        super(domain, port);
    }
}
