/*
 * Maps each device id to a fixed key in one LocalStorage file. Every getter reads from
 * LocalStorage and every setter writes to it on each call, with no caching here. IGGSDK.initialize
 * reads currentDeviceUID and parses it with IGGDeviceIdInfo.fromJson.
 */
package com.syvitia.sdk;

import android.content.Context;

import com.syvitia.util.LocalStorage;

/**
 * The device's ids, kept in the app's private storage. A missing id reads as "".
 */
public class IGGDeviceStorage {

    /**
     * Renaming this file or any key below would leave ids saved under the old name behind, and
     * they would then read as missing.
     */
    private static final String STORAGE_NAME = "igg_device_storage";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_UIID = "uiid";
    private static final String KEY_ADID = "adid";
    private static final String KEY_DEVICE_UID = "device_uid";

    private final LocalStorage storage;

    public IGGDeviceStorage(Context context) {
        storage = new LocalStorage(context, STORAGE_NAME);
    }

    public String getUUID() {
        return storage.readString(KEY_UUID);
    }

    public void setUUID(String uuid) {
        storage.writeString(KEY_UUID, uuid);
    }

    public String getUIID() {
        return storage.readString(KEY_UIID);
    }

    public void setUIID(String uiid) {
        storage.writeString(KEY_UIID, uiid);
    }

    public String getADID() {
        return storage.readString(KEY_ADID);
    }

    public void setADID(String adid) {
        storage.writeString(KEY_ADID, adid);
    }

    /**
     * The device register id as JSON (IGGSDK.IGGDeviceIdInfo.toJson).
     */
    public String currentDeviceUID() {
        return storage.readString(KEY_DEVICE_UID);
    }

    /**
     * Expects the text that IGGDeviceIdInfo.toJson produces; text that fromJson cannot read gives
     * an empty id on the next initialize.
     */
    public void setDeviceUID(String deviceUidJson) {
        storage.writeString(KEY_DEVICE_UID, deviceUidJson);
    }
}
