package com.syvitia.android.battlemobile.tool;

import java.util.Map;

public interface CrashCallback {
    /**
     * NDK崩溃回调函数
     * @param dump dump文件的路径
     * @param extras  扩展信息字段
     */
    public void onCrashCallback(String dump,Map<String, String> extras);
}
