package com.syvitia.diagnosis_tool.lib.servlet.bean;

import com.syvitia.diagnosis_tool.lib.bean.IGGTestBean;

/**
 * The host a nslookup check targets.
 */
public class IGGNSLookupConfigure extends IGGTestBean {

    public IGGNSLookupConfigure(String domain, int port) {
        super(domain, port);
    }
}
