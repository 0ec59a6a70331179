/*
 * One shared instance: init() stores the activity in a static field, which the static
 * getGameActivity() then returns.
 */
package com.lorbevio.sdk;

import android.app.Activity;

/**
 * Holds the game's activity, which the Facebook dialogs are shown from.
 */
public class PopApi {

    private static final PopApi instance = new PopApi();
    private static Activity gameActivity;
    private String packageName;

    public static PopApi sharedInstance() {
        return instance;
    }

    private PopApi() {
    }

    public void init(Activity activity, String packageName) {
        gameActivity = activity;
        this.packageName = packageName;
    }

    public static Activity getGameActivity() {
        // Null until init() has been called; a later init() replaces the activity.
        return gameActivity;
    }
}
