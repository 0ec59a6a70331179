package com.syvitia.util.backgroundcheck;

import android.content.Context;

public class SDKBackgroundUtil {

    /**
     * True while at least one of the app's activities is started (counted by SDKApplication /
     * SDKMultiDexApplication).
     */
    public static boolean isIGGSDKAppInForeground(Context context) {
        return SDKActivityStatistics.sharedInstance().getCount() > 0;
    }
}
