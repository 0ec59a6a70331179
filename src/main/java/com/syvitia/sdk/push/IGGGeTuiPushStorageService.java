package com.syvitia.sdk.push;

import android.content.Context;

import com.syvitia.util.LocalStorage;

/**
 * What the GeTui client-id callback needs to register: the IGG ID and game ID given at
 * initialization, and the client id (registration id) GeTui reported.
 */
public class IGGGeTuiPushStorageService {

	private static final String	STORAGE_NAME	= "getui_push_storage";

	private LocalStorage		storage;

	public IGGGeTuiPushStorageService(Context context) {
		storage = new LocalStorage(context, STORAGE_NAME);
	}

	public void setRegId(String regId) {
		storage.writeString("regId", regId);
	}

	public void setIGGId(String iggId) {
		storage.writeString("iggId", iggId);
	}

	public void setGameId(String gameId) {
		storage.writeString("gameId", gameId);
	}

	/**
	 * "" when none is stored.
	 */
	public String currentIGGId() {
		return storage.readString("iggId");
	}

	public String currentGameId() {
		return storage.readString("gameId");
	}
}
