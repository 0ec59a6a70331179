/*
 * Reads device, network, storage, battery, locale, display and installed-package facts as plain
 * strings or numbers. Each is a separate static call with no shared state, so callers may query
 * them in any order. Methods that need a system service take a Context and turn a missing service,
 * an absent value or an unknown package into "" or -1 instead of throwing. The three package
 * lookups share one private helper that maps PackageManager.NameNotFoundException to null.
 */
package com.syvitia.crm.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Device and app facts sent with a new ticket. Each value falls back to "" (or -1 for numbers) when
 * the device does not tell it.
 */
public class IGGDeviceUtils {

    /**
     * Package name looked up by getGMSVersion; if it is not installed, getPackageInfo returns null
     * and the version becomes "".
     */
    private static final String GMS_PACKAGE = "com.google.android.gms";

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * "WIFI", "MOBILE" etc., or "NONE" without a connection.
     */
    public static String getNetWorkType(Context context) {
        // getSystemService can return null, so the manager is checked before asking for the active
        // network; a network that exists but is not connected also counts as "NONE".
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null || !info.isConnected() ? "NONE" : info.getTypeName();
    }

    public static String getSimOperatorName(Context context) {
        // A missing telephony service or a null operator name both give "", so callers never
        // receive null.
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null || manager.getSimOperatorName() == null ? "" : manager.getSimOperatorName();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Internal storage in bytes.
     */
    public static long getStorageSize() {
        // StatFs on the data directory measures the partition that holds app data; total bytes are
        // block count times block size, e.g. 1,000,000 blocks of 4096 bytes give 4,096,000,000.
        // Both values are longs, so the product does not overflow an int.
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return statFs.getBlockCountLong() * statFs.getBlockSizeLong();
    }

    public static long getAvailableStorageSize() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // Same partition as getStorageSize, but counts only the blocks available to apps, so the
        // result is at most the total size.
        return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
    }

    public static int getBatteryPercent(Context context) {
        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns its
        // last intent without registering anything; null means no such broadcast was stored.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return -1;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Missing extras default to -1, and a zero scale would divide by zero, so both give -1;
        // otherwise the integer percent, e.g. level 45 of scale 50 gives 45*100/50 = 90.
        return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
    }

    /**
     * The locale, e.g. "en_US".
     */
    public static String getLocalName() {
        return Locale.getDefault().toString();
    }

    /**
     * Screen size and density, e.g. "1080x1920,480dpi".
     */
    public static String getDeviceDisplayInfo(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // widthPixels and heightPixels follow the current orientation, so a device in landscape
        // reports the larger number first.
        return metrics.widthPixels + "x" + metrics.heightPixels + "," + metrics.densityDpi + "dpi";
    }

    public static String getMacAddress(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager == null ? null : manager.getConnectionInfo();
        return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
    }

    public static int getAppVersionCode(Context context) {
        // A failed lookup of the app's own package yields -1 rather than an exception.
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        return info == null ? -1 : info.versionCode;
    }

    public static int getTargetSdkVersion(Context context) {
        // Read from the ApplicationInfo the Context already holds, so no package lookup is made
        // and none can fail.
        return context.getApplicationInfo().targetSdkVersion;
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * Version of Google Play services, "" when not installed.
     */
    public static String getGMSVersion(Context context) {
        PackageInfo info = getPackageInfo(context, GMS_PACKAGE);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            // Flags 0 asks only for the basic PackageInfo; a package that is not installed throws
            // NameNotFoundException, which becomes null here and "" or -1 in the callers.
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
