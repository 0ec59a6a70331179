/*
 * Keeps one boolean flag under the key pushMessageHandleFlag in a LocalStorage opened with a fixed
 * store name, so it can be read and written again later.
 */
package com.syvitia.sdk.push;

import android.content.Context;

import com.syvitia.util.LocalStorage;

public class IGGPushStorageService {
	public static final String		storagePushName					= "igg_push_storage_message";
	
	private LocalStorage		storage;
	
	public IGGPushStorageService(Context ctx){
		storage = new LocalStorage(ctx, "getui_push_message");
	}

	public boolean isCustomHandleMessage(){
		return storage.readBoolean("pushMessageHandleFlag");
	}

	/**
	 * Writes are synchronized on this instance, but reads are not.
	 */
	public synchronized void setCustomHandleMessageFlag(boolean pushMessageHandleFlag){
		storage.writeBoolean("pushMessageHandleFlag", pushMessageHandleFlag);
	}



}
