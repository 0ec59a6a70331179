/*
 * One shared registry that lazily creates and hands out a single instance of each module request
 * service. Every getter uses the same double-checked pattern, locking on the manager itself, so
 * creating one service waits on another; once created, a service is returned to every caller for
 * the life of the process, since nothing here clears the fields.
 */
package com.syvitia.crm.model;

import com.syvitia.crm.model.appevent.request.AppEventRequestService;
import com.syvitia.crm.model.faq.request.FAQRequestService;
import com.syvitia.crm.model.message.request.AppStatesRequestService;
import com.syvitia.crm.model.ticket.request.TicketRequestService;

/**
 *  模块请求--单例
 */

public class IGGRequestServiceManager  {

    private AppStatesRequestService appStatesRequestService;
    private FAQRequestService faqRequestService;
    private TicketRequestService ticketRequestService;
    private AppEventRequestService appEventRequestService;
    private static IGGRequestServiceManager instance;

    /**
     * The outer null check skips locking after first creation; the inner check under the class
     * lock keeps two racing threads from making two managers.
     */
    public static IGGRequestServiceManager sharedInstance() {
        if(instance==null) {
            synchronized (IGGRequestServiceManager.class) {
                if(instance==null) {
                    instance=new IGGRequestServiceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronizing on this means the four getters share one lock; the check inside the block
     * stops a second construction.
     */
    public AppStatesRequestService getAppStatesRequestService(){
        if(appStatesRequestService == null){
            synchronized (this){
                if(appStatesRequestService == null){
                    appStatesRequestService = new AppStatesRequestService();
                }
            }
        }
        return appStatesRequestService;
    }

    public FAQRequestService getFAQRequestService(){
        if(faqRequestService == null){
            synchronized (this){
                if(faqRequestService == null){
                    faqRequestService = new FAQRequestService();
                }
            }
        }
        return faqRequestService;
    }
    public TicketRequestService getTicketRequestService(){
        if(ticketRequestService == null){
            synchronized (this){
                if(ticketRequestService == null){
                    ticketRequestService = new TicketRequestService();
                }
            }
        }
        return ticketRequestService;
    }
    public AppEventRequestService getAppEventRequestService(){
        if(appEventRequestService == null){
            synchronized (this){
                if(appEventRequestService==null){
                    appEventRequestService = new AppEventRequestService();
                }
            }
        }
        return appEventRequestService;
    }
}
