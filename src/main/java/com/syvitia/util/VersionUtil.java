package com.syvitia.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class VersionUtil {

    /** Application meta-data naming the SDK version the app is built with. */
    public static final String SDK_VERSION_META_DATA = "com.syvitia.sdk.VERSION";

    /**
     * The SDK version the app declares in its manifest meta-data, or "" when it declares none.
     */
    public static String getIGGSDKVersion(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object version = metaData == null ? null : metaData.get(SDK_VERSION_META_DATA);
            return version == null ? "" : version.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
