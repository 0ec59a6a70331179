/*
 * Lets an app pass a push intent it received itself through the same path the built-in services
 * use. The extras become an IGGPushMessage, which is broadcast and may be shown with the icon and
 * title from the subclass's hooks, using the context given at construction.
 */
package com.syvitia.sdk.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class IGGPushMessageHandler {
	private static final String TAG = "IGGPushMessageHandler";

	private Context context;

	public IGGPushMessageHandler(Context context) {
		this.context = context;
	}

	public void handle(Intent intent) {		
		Log.e(TAG, "IGGPushMessageHandler:onMessage");

		// The intent must be non-null; with null extras create returns null and nothing is shown.
		IGGPushMessage pushMsg = IGGPushMessage.create(intent.getExtras());
		if(null !=pushMsg){
			pushMsg.notify(context, IGGNotificationMessageCenter.sharedInstance().getConfig().isCustomHandle(context), notificationIcon(), notificationTitle());
		}
	}

	protected abstract int notificationIcon();
    protected abstract String notificationTitle();
}
