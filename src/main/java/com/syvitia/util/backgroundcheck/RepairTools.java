package com.syvitia.util.backgroundcheck;

import android.util.Log;

public class RepairTools {

    /**
     * Loads android.os.AsyncTask from the calling (main) thread, so its static handler is bound to
     * the main looper before any worker thread first touches the class.
     */
    public static void fixSomeClassError() {
        try {
            Class.forName("android.os.AsyncTask");
        } catch (Throwable e) {
            Log.w("RepairTools", "AsyncTask not loaded: " + e);
        }
    }
}
