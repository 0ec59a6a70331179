package com.syvitia.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value store kept in the private SharedPreferences file of the given name. A missing string
 * reads as "" and a missing flag as false.
 */
public class LocalStorage {

    private final SharedPreferences preferences;

    public LocalStorage(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String readString(String key) {
        return preferences.getString(key, "");
    }

    public void writeString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public boolean readBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void writeBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }
}
