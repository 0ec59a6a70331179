/*
 * Gathers device and network details as strings through setters and turns them into one JSON
 * object string in toString, which is the only way the values are read back out. The activity
 * fills a new instance after the checks end and uploads that string as the device_info field.
 */
package com.syvitia.diagnosis_tool.lib.bean;

import com.google.gson.JsonObject;

public class IGGDeviceInfo {

    /**
     * JSON keys used by toString; several differ from the field they carry, for example osLanguage
     * is written under language, androidID under Android_ID and dnsServer under DNS_SERVER.
     */
    private static final String COUNTRY = "country";
    private static final String OS_VERSION = "osVersion";
    private static final String MODEL = "model";
    private static final String TIMEZONE = "timezone";
    private static final String CARRIERCODE = "carrierCode";
    private static final String CARRIERNAME = "carrierName";
    private static final String LANGUAGE = "language";
    private static final String ANDROID_ID = "Android_ID";
    private static final String AD_ID = "ad_id";
    private static final String NET_TYPE = "net_type";
    private static final String IP = "ip";
    private static final String IP_MASK = "ip_mask";
    private static final String DNS_SERVER = "DNS_SERVER";

    private String country;
    private String osVersion;
    private String model;
    private String timezone;
    private String carrierCode;
    private String carrierName;
    private String osLanguage;
    private String androidID;
    private String adID;
    private String netType;
    private String ip;
    private String ipMask;
    /**
     * Free text; the activity sets it to the first and second DNS values joined by a comma.
     */
    private String dnsServer;

    public void setModel(String model) {
        this.model = model;
    }


    public void setOSVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setOSLanguage(String osLanguage) {
        this.osLanguage = osLanguage;
    }

    public void setAndroidID(String androidID) {
        this.androidID = androidID;
    }

    public void setCarrierCode(String carrierCode) {
        this.carrierCode = carrierCode;
    }

    public void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }



    public void setCountry(String country) {
        this.country = country;
    }


    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }


    public void setAdID(String adID) {
        this.adID = adID;
    }

    public void setDnsServer(String dnsServer) {
        this.dnsServer = dnsServer;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setIpMask(String ipMask) {
        this.ipMask = ipMask;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    /**
     * Adds all thirteen keys on every call, so a field that was never set is still added under its
     * key instead of being left out. The result is compact JSON rather than a readable
     * description, and the activity both logs and uploads it unchanged.
     */
    @Override
    public String toString() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(COUNTRY, country);
        jsonObject.addProperty(OS_VERSION, osVersion);
        jsonObject.addProperty(MODEL, model);
        jsonObject.addProperty(TIMEZONE, timezone);
        jsonObject.addProperty(CARRIERCODE,carrierCode);
        jsonObject.addProperty(CARRIERNAME,carrierName);
        jsonObject.addProperty(LANGUAGE, osLanguage);
        jsonObject.addProperty(ANDROID_ID, androidID);
        jsonObject.addProperty(AD_ID, adID);
        jsonObject.addProperty(NET_TYPE, netType);
        jsonObject.addProperty(IP, ip);
        jsonObject.addProperty(IP_MASK, ipMask);
        jsonObject.addProperty(DNS_SERVER, dnsServer);
        return  jsonObject.toString();
    }
}
