/*
 * Static helpers that each read one fact from the platform: the locale, the build, telephony,
 * secure settings, network interfaces or Wi-Fi DHCP. Nothing is kept between calls, so they can be
 * called in any order. getAdID and getNetWorkTypeOfStr pass on whatever DeviceUtil returns,
 * without the "" fallback the other getters apply.
 */
package com.syvitia.diagnosis_tool.lib.utils;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

import com.syvitia.util.DeviceUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Device and network facts for the diagnosis report's device_info. Each value is "" when the
 * device does not tell it. Some calls block, so call them off the main thread.
 */
public class IGGDeviceUtils {

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * The SIM's MCC+MNC, e.g. "46001".
     */
    public static String getSimOperator(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The result is "" both when there is no manager and when there is no operator, so a
        // caller cannot tell those two cases apart.
        return manager == null || manager.getSimOperator() == null ? "" : manager.getSimOperator();
    }

    public static String getSimOperatorName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null || manager.getSimOperatorName() == null ? "" : manager.getSimOperatorName();
    }

    public static String getAndroidID(Context context) {
        // ANDROID_ID can read as null; it is mapped to "" so that it matches the other getters.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getAdID(Context context) {
        return DeviceUtil.getAdvertisingId(context);
    }

    /**
     * "WIFI", "MOBILE" etc., or "NONE" without a connection.
     */
    public static String getNetWorkTypeOfStr(Context context) {
        return DeviceUtil.getNetworkState(context);
    }

    /**
     * The first address of a network interface that is not the loopback one, IPv4 or IPv6 as
     * asked.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            // getNetworkInterfaces may return null, and Collections.list would then throw; the
            // catch below turns that, and any SocketException, into "".
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // When useIPv4 is true only Inet4Address matches, and when it is false any
                    // other address type matches. The first match in enumeration order wins.
                    if (!address.isLoopbackAddress() && (address instanceof Inet4Address) == useIPv4) {
                        String ip = address.getHostAddress();
                        // IPv6 text can carry a zone suffix, so "fe80::1%wlan0" is cut at '%' and
                        // becomes "fe80::1".
                        int zone = ip.indexOf('%');
                        return zone < 0 ? ip : ip.substring(0, zone);
                    }
                }
            }
        } catch (Exception e) {
            IGGLogUtils.printInfo("ip address unavailable: " + e);
        }
        return "";
    }

    public static String getNetmask(Context context) {
        DhcpInfo info = getDhcpInfo(context);
        return info == null ? "" : Formatter.formatIpAddress(info.netmask);
    }

    public static String getDns1(Context context) {
        DhcpInfo info = getDhcpInfo(context);
        return info == null ? "" : Formatter.formatIpAddress(info.dns1);
    }

    public static String getDns2(Context context) {
        DhcpInfo info = getDhcpInfo(context);
        return info == null ? "" : Formatter.formatIpAddress(info.dns2);
    }

    private static DhcpInfo getDhcpInfo(Context context) {
        // The application context is used, so no activity is held by the manager. These DHCP
        // values come from Wi-Fi only, so on mobile data they do not describe the active network.
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return manager == null ? null : manager.getDhcpInfo();
    }
}
