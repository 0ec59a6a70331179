package com.syvitia.diagnosis_tool.lib.servlet.bean;

import com.syvitia.diagnosis_tool.lib.bean.IGGTestBean;

/**
 * The host a ping check targets.
 */
public class IGGPingConfigure extends IGGTestBean {

    public IGGPingConfigure(String domain, int port) {
        super(domain, port);
    }
}
