package com.syvitia.android.battlemobile.tool;

import android.content.Context;

/**
 * The game's context, set by AppActivity when it is created.
 */
public class util {
    public static Context context;
}
