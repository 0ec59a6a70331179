/*
 * Constant event keys that AppEventUtil reports as named app events.
 */
package com.syvitia.crm.ext.appevent;

/**
 * 事件上报key
 */

public interface AppEventNames {

    String HELP = "tap.help";
    /**
     * 联系客服
     */
    String CONTACT_US = "tap.contact_us";
    /**
     * 创建工单
     */
    String NEW_TICKET = "tap.new_ticket";
}
