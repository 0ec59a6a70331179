package com.syvitia.sdk;

import com.syvitia.util.LocalStorage;

/**
 * What the SDK records about the app's use on this device.
 */
public class IGGAppProfile {

    private static final String STORAGE_NAME = "igg_app_profile";
    private static final String KEY_LAST_LOGIN_TIME = "last_login_time";

    private static final IGGAppProfile instance = new IGGAppProfile();

    public static IGGAppProfile sharedInstance() {
        return instance;
    }

    private IGGAppProfile() {
    }

    /**
     * Records now (milliseconds since the epoch) as the time of the last login.
     */
    public void updateLastLoginTime() {
        new LocalStorage(IGGSDK.sharedInstance().getApplication(), STORAGE_NAME)
                .writeString(KEY_LAST_LOGIN_TIME, String.valueOf(System.currentTimeMillis()));
    }
}
