package com.syvitia.sdk.push;

/**
 * A push provider: registers this device's push token with the SDK's push server for an IGG ID
 * and releases it again.
 */
public interface IIGGPushNotification {

	void initialize(String iggId);

	void uninitialize();

	/**
	 * Unregisters the push-state receivers added through the provider.
	 */
	void onDestroy();

	boolean isSupported();
}
