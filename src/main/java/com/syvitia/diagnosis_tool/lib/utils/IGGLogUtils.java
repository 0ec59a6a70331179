/*
 * Sends the library's log output to Android Log, under one default tag or under a tag the caller
 * gives. The print methods emit only while the static DEBUG flag is true. Both logRelease methods
 * ignore that flag and always emit at debug level.
 */
package com.syvitia.diagnosis_tool.lib.utils;

import android.util.Log;

/**
 * 工具类，统一管理日志输出
 *
 */
public class IGGLogUtils {
    // 非正常event的类型定义
    public static final String RESULT_LOG = "result";
    public static final String TIME_LOG = "timeout";
    public static final String UPLOAD_LOG = "upload";

    private static final String TAG = "NETWORK_CHECK_TOOL";
    /**
     * Not final, so this one value is checked on every print call and switches all of them
     * together.
     */
    private static boolean DEBUG = true;

    /**
     * 输出<b>Info</b>级别的日志开关
     */
    public static void printInfo(String msg) {
        if (DEBUG) {
            Log.i(TAG, msg);
        }
    }

    /**
     * 输出<b>Info</b>级别的长日志开关，解决设备对于log字符数的限制
     */
    public static void printLongInfo(String msg) {
        if (DEBUG) {
            StringBuilder str = new StringBuilder("");
            str.append(msg);
            // Each pass logs up to the first 2000 characters and then deletes them. A
            // 4500-character message logs as 2000, 2000 and 500 characters, and an empty message
            // logs nothing.
            while (str.length() > 0) {
                Log.i(TAG, str.substring(0, Math.min(2000, str.length())).toString());
                str.delete(0, 2000);
            }
        }
    }

    /**
     * 输出<b>Info</b>级别的长日志开关，解决设备对于log字符数的限制
     * <br>使用默认Log.i(tag, content)方法输出
     *
     * @param tag 该条log的tag
     * @param msg 该条log的内容
     */
    public static void printLongInfo(String tag, String msg) {
        if (DEBUG) {
            StringBuilder str = new StringBuilder("");
            str.append(msg);
            while (str.length() > 0) {
                // Same chunking as the single-argument version, under the caller's tag: 2000
                // characters per entry until the buffer is empty.
                Log.i(tag, str.substring(0, Math.min(2000, str.length())).toString());
                str.delete(0, 2000);
            }
        }
    }

    /**
     * 输出<b>Info</b>级别的日志开关,使用默认Log.i(tag, content)方法输出
     *
     * @param tag 该条log的tag
     * @param msg 该条log的内容
     */
    public static void printInfo(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, msg);
        }
    }

    /**
     * 输出<b>Error</b>级别的日志开关
     */
    public static void printError(String msg) {
        if (DEBUG) {
            Log.e(TAG, msg);
        }
    }

    /**
     * 输出<b>Error</b>级别的日志开关,使用默认Log.e(tag, content)方法输出
     *
     * @param tag 该条log的tag
     * @param msg 该条log的内容
     */
    public static void printError(String tag, String msg) {
        if (DEBUG) {
            Log.e(tag, msg);
        }
    }

    /**
     * 输出<b>Debug</b>级别的日志开关
     */
    public static void logRelease(String msg) {
        // Emits even when DEBUG is false, unlike every print method above.
        Log.d(TAG, msg);
    }

    /**
     * 输出<b>Debug</b>级别的日志开关
     *
     * @param tag 该条log的tag
     * @param msg 该条log的内容
     */
    public static void logRelease(String tag, String msg) {
        Log.d(tag, msg);
    }

}
