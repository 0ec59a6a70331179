package com.syvitia.sdk;

/**
 * Told when a watched IGGSDK setting changes (see IGGSDK.addValueObservor).
 */
public interface IGGSDKObservior {
    void SDKValueChanged(String key, String newValue);
}
