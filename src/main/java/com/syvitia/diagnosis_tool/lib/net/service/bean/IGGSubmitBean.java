/*
 * Mutable holder for the fields of one diagnosis submission, with a plain getter and setter for
 * each and no checks on any value. IGGUploadConfigure extends it without adding fields, so an
 * upload's settings are these same fields. Nothing is filled in by default: a field that is never
 * set reads as null.
 */
package com.syvitia.diagnosis_tool.lib.net.service.bean;

import java.util.List;

/**
 * The fields of one diagnosis submission, as IGGDiagnosisToolService posts them.
 */
public class IGGSubmitBean {

    private String IGGID;
    private String gameID;
    private String version;
    private String deviceInfo;
    private String reports;
    /**
     * Each list setter keeps the reference it is given, not a copy, so later changes the caller
     * makes to that list show up here; null is stored as is.
     */
    private List<String> screenshots;
    private List<String> logs;
    private List<String> others;

    public String getIGGID() {
        return IGGID;
    }

    public void setIGGID(String IGGID) {
        this.IGGID = IGGID;
    }

    public String getGameID() {
        return gameID;
    }

    public void setGameID(String gameID) {
        this.gameID = gameID;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public String getReports() {
        return reports;
    }

    public void setReports(String reports) {
        this.reports = reports;
    }

    public List<String> getScreenshots() {
        return screenshots;
    }

    public void setScreenshots(List<String> screenshots) {
        this.screenshots = screenshots;
    }

    public List<String> getLogs() {
        return logs;
    }

    public void setLogs(List<String> logs) {
        this.logs = logs;
    }

    public List<String> getOthers() {
        return others;
    }

    public void setOthers(List<String> others) {
        this.others = others;
    }
}
