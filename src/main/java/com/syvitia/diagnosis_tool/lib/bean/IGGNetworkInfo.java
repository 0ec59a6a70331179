/*
 * Holds the addresses of the current network connection together with the text lines logged by
 * ping, name lookup, traceroute and port checks. Every field is public and also reachable through
 * setters and getters; toString writes only the seven scalar fields as a JSON object string.
 */
package com.syvitia.diagnosis_tool.lib.bean;

import com.google.gson.JsonObject;

import java.util.List;

public class IGGNetworkInfo {
    /**
     * Public key names so other code can share them; toString uses only the first seven.
     */
    public static final String NETWORK_TYPE = "network_type";
    public static final String MAC = "mac";
    public static final String IP = "ip";
    public static final String NETMASK = "netmask";
    public static final String GATEWAY = "gateway";
    public static final String DNS1 = "dns1";
    public static final String DNS2 = "dns2";
    public static final String PING_LOGS = "ping_logs";
    public static final String NSLOOKUP_LOGS = "nslookup_logs";
    public static final String TRACEROUTE_LOGS = "traceroute_logs";
    public static final String PORTREACHABLE_LOGS = "portreachable_logs";

    /**
     * An int, so toString writes it as a JSON number while the other six written fields are
     * strings.
     */
    public int networkType;
    public String mac;
    public String ip;
    public String netMask;
    public String gateWay;
    public String dns1;
    public String dns2;

    public List<String> pingLogs;
    public List<String> nsLookupLogs;
    public List<String> traceRouteLogs;
    public List<String> portReachableLogs;

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }


    public void setMac(String mac) {
        this.mac = mac;
    }


    public void setIp(String ip) {
        this.ip = ip;
    }


    public void setNetMask(String netMask) {
        this.netMask = netMask;
    }


    public void setGateWay(String gateWay) {
        this.gateWay = gateWay;
    }


    public void setDns1(String dns1) {
        this.dns1 = dns1;
    }


    public void setDns2(String dns2) {
        this.dns2 = dns2;
    }


    /**
     * The log accessors use singular names for plural fields and pass the list itself in and out
     * without copying; port reachability has a getter but no setter, so within this class it is
     * assigned only through its public field.
     */
    public List<String> getPingLog() {
        return pingLogs;
    }


    public void setPingLog(List<String> pingLog) {
        this.pingLogs = pingLog;
    }


    public List<String> getNsLookupLog() {
        return nsLookupLogs;
    }


    public void setNsLookupLog(List<String> nsLookupLog) {
        this.nsLookupLogs = nsLookupLog;
    }


    public List<String> getTraceRouteLog() {
        return traceRouteLogs;
    }


    public void setTraceRouteLog(List<String> traceRouteLog) {
        this.traceRouteLogs = traceRouteLog;
    }


    public List<String> getPortReachableLog() {
        return portReachableLogs;
    }

    /**
     * The log lists are left out of this string, so code that needs them must read them
     * separately.
     */
    @Override
    public String toString() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(NETWORK_TYPE, networkType);
        jsonObject.addProperty(MAC, mac);
        jsonObject.addProperty(IP, ip);
        jsonObject.addProperty(NETMASK, netMask);
        jsonObject.addProperty(GATEWAY, gateWay);
        jsonObject.addProperty(DNS1, dns1);
        jsonObject.addProperty(DNS2, dns2);

        return jsonObject.toString();
    }
}
