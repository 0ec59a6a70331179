package com.syvitia.diagnosis_tool.lib.servlet.bean;

/**
 * What a servlet reports. The type matches the servlet's: 1 ping, 2 nslookup, 3 traceroute, 4 port
 * reachability.
 */
public interface IGGIServletResult {

    int getResultType();
}
