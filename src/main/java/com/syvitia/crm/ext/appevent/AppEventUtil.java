/*
 * Reports three user actions as app events: each method builds an AppEvent with one AppEventNames
 * key and the current time in whole seconds, then hands it to the shared app-event request
 * service. The callbacks are empty, so the caller learns nothing about the outcome and a failure
 * is dropped silently.
 */
package com.syvitia.crm.ext.appevent;

import com.syvitia.crm.model.IGGRequestServiceManager;
import com.syvitia.crm.model.appevent.bean.AppEvent;
import com.syvitia.crm.model.appevent.response.CommitAppEventCallback;

import java.util.Date;

/**
 *  事件统计工具类
 */

public class AppEventUtil {

    public static void commitHelpEvent(){
        AppEvent event = new AppEvent();
        event.setName(AppEventNames.HELP);
        // Milliseconds divided by 1000 give Unix seconds, e.g. 1700000000123 ms becomes
        // "1700000000"; the + "" turns the long into the string the setter takes.
        event.setTimestamp(new Date().getTime() / 1000 + "");
        IGGRequestServiceManager.sharedInstance().getAppEventRequestService().commitAppEvent(event, new CommitAppEventCallback() {
            @Override
            public void onResponse() {

            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    /**
     * Same steps as commitHelpEvent, with the CONTACT_US key.
     */
    public static void commitContactUsEvent(){
        AppEvent event = new AppEvent();
        event.setName(AppEventNames.CONTACT_US);
        event.setTimestamp(new Date().getTime() / 1000 + "");
        IGGRequestServiceManager.sharedInstance().getAppEventRequestService().commitAppEvent(event, new CommitAppEventCallback() {
            @Override
            public void onResponse() {

            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    /**
     * Same steps as commitHelpEvent, with the NEW_TICKET key.
     */
    public static void commitNewTicketEvent(){
        AppEvent event = new AppEvent();
        event.setName(AppEventNames.NEW_TICKET);
        event.setTimestamp(new Date().getTime() / 1000 + "");
        IGGRequestServiceManager.sharedInstance().getAppEventRequestService().commitAppEvent(event, new CommitAppEventCallback() {
            @Override
            public void onResponse() {

            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }
}
