package com.syvitia.crm;

import android.content.Context;

/**
 * Holds what the support centre works with: the application context and the delegate that supplies
 * the player's data. init() also starts the CRM message service.
 */
public class IGGCRM {

    private static Context applicationContext;
    private static IGGCRMDelegate iggCRMDelegate;

    /**
     * Call once, e.g. when the game starts.
     */
    public static void init(Context context, IGGCRMDelegate delegate) {
        applicationContext = context.getApplicationContext();
        iggCRMDelegate = delegate;
        IGGMessageManager.sharedMessageManager().init();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static IGGCRMDelegate getIGGCRMDelegate() {
        return iggCRMDelegate;
    }
}
