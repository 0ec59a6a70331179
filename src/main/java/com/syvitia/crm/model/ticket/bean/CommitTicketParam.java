/*
 * A mutable holder for the fixed values of a new ticket: category, server, VIP level, email,
 * player id, and device and game descriptions. The setters store values as given with no checks,
 * so an unset int stays 0 and an unset string stays null.
 */
package com.syvitia.crm.model.ticket.bean;

/**
 * The fixed parameters of a new ticket.
 */
public class CommitTicketParam {

    private int categoryId;
    private String serverId;
    private int vipLevel;
    private String email;
    /**
     * A String, so the id is passed through as text and never parsed as a number.
     */
    private String iggId;
    private String deviceInfo;
    private String gameInfo;
    private String formData;

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getIggId() {
        return iggId;
    }

    public void setIggId(String iggId) {
        this.iggId = iggId;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public String getGameInfo() {
        return gameInfo;
    }

    public void setGameInfo(String gameInfo) {
        this.gameInfo = gameInfo;
    }

    public String getFormData() {
        return formData;
    }
}
