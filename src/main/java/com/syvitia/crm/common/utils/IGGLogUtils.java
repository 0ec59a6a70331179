/*
 * Logging wrappers over android.util.Log: the print methods log only while the DEBUG flag is set,
 * logRelease always logs at debug level, and logItems builds one line from key/value pairs and
 * sends it through logRelease.
 */
package com.syvitia.crm.common.utils;

import android.util.Log;

public class IGGLogUtils {
    /**
     * Starts true, and nothing in this class changes it.
     */
    private static boolean DEBUG = true;
    private static final String TAG = "IGGCRM";

    public static void printInfo(String tag, String info) {
        if (DEBUG) {
            Log.i(tag, info);
        }
    }

    public static void printInfo(String info) {
        if (DEBUG) {
            Log.i(TAG, info);
        }
    }

    public static void printLongInfo(String data) {
        if (DEBUG) {
            StringBuilder str = new StringBuilder("");
            str.append(data);
            // Splits the text into 2000-character chunks, one log line each: 4500 characters log
            // as 2000, 2000 and 500; an empty string logs nothing.
            while (str.length() > 0) {
                Log.i(TAG, str.substring(0, Math.min(2000, str.length())).toString());
                str.delete(0, 2000);
            }
        }
    }

    public static void printError(String tag, String info) {
        if (DEBUG) {
            Log.e(tag, info);
        }
    }

    public static void printError(String info) {
        if (DEBUG) {
            Log.e(TAG, info);
        }
    }

    public static void logRelease(String tag, String info) {
        Log.d(tag, info);
    }

    public static void logRelease(String info) {
        Log.d(TAG, info);
    }

    /**
     * items: key1, value1, key2, value2, ....
     * heterogeneous array
     *
     */
    public static void logItems(String tag, String logFuncName, Object... items) {
        if (items == null || items.length % 2 != 0) {
            return;
        }
        int len = items.length;
        int realItemsCount = len / 2;
        final StringBuilder logInfo = new StringBuilder("");
        for (int i = 0; i < realItemsCount; i++) {
            logInfo.append(items[i * 2]);
            logInfo.append(", ");
            // Pairs are joined with no separator between them: ("f:", "a", 1, "b", 2) logs "f:a,
            // 1b, 2".
            logInfo.append(items[i * 2 + 1]);
        }
        logRelease(tag, logFuncName + logInfo.toString());
    }
}
