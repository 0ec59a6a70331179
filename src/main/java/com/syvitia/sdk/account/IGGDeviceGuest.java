package com.syvitia.sdk.account;

import com.syvitia.sdk.IGGDeviceStorage;
import com.syvitia.sdk.IGGSDK;

/**
 * The guest of this device: the guest id of the device id kept in IGGDeviceStorage, "" before
 * the first guest login has made one.
 */
public class IGGDeviceGuest implements IGGGuest {

    @Override
    public String getIdentifier() {
        String deviceUID = new IGGDeviceStorage(IGGSDK.sharedInstance().getApplication()).currentDeviceUID();
        return IGGSDK.IGGDeviceIdInfo.fromJson(deviceUID).toGuestDeviceId();
    }
}
