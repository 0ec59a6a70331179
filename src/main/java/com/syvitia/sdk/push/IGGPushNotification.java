package com.syvitia.sdk.push;

/**
 * The push provider the game uses. This game receives its pushes through GCM, so the current
 * provider is the shared GCM one (callers cast it to IGGGCMPushNotification).
 */
public class IGGPushNotification {

	private IGGPushNotification() {
	}

	public static IIGGPushNotification getCurrent() {
		return IGGGCMPushNotification.sharedInstance();
	}

	public static IIGGPushNotification sharedInstance() {
		return getCurrent();
	}
}
