/*
 * Holds the outcome of a name lookup as a list of address strings parsed from one comma-separated
 * text, and reports itself with result type 2.
 */
package com.syvitia.diagnosis_tool.lib.servlet.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * NSLookup检测结果
 *
 */
public class IGGNSLookupResult extends IGGBaseServletResult {
    private List<String> ipList = new ArrayList<String>();

    @Override
    public int getResultType() {
        return 2;
    }

    public void setIPs(String ips) {
        ipList.clear();
        if (!ips.contains("error")) {
            String[] ipArray = ips.split(",");
            for (String ip : ipArray) {
                ipList.add(ip);
            }
        }
    }

    public List<String> getIPs() {
        return this.ipList;
    }

    @Override
    public String toString() {
        return super.toString() + ",[NSLOOKUP]ips:" + ipList;
    }
}
