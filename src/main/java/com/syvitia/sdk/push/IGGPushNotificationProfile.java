package com.syvitia.sdk.push;

import android.content.Context;

import com.syvitia.util.LocalStorage;

/**
 * The push registration the server last accepted: IGG ID, token, game ID and app version code.
 */
public class IGGPushNotificationProfile {

	private static final String	STORAGE_NAME	= "igg_push_notification_profile";

	private LocalStorage		storage;

	public IGGPushNotificationProfile(Context context) {
		storage = new LocalStorage(context, STORAGE_NAME);
	}

	/**
	 * "" when no registration is stored.
	 */
	public String currentRegId() {
		return storage.readString("regId");
	}

	public void storePushNotificationInfos(String iggId, String regId, String gameId, int versionCode) {
		storage.writeString("iggId", iggId);
		storage.writeString("regId", regId);
		storage.writeString("gameId", gameId);
		storage.writeString("versionCode", String.valueOf(versionCode));
	}
}
