package com.syvitia.sdk.push;

/**
 * The push service a token belongs to; its name is sent to the push server as the device type.
 */
public enum IGGPushType {
	GCM, FCM, ADM, GETUI
}
