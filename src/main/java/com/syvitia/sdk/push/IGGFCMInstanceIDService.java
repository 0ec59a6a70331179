/*
 * When FCM refreshes the token, sends the new token to the server through the FCM singleton on a
 * worker thread, but only if an account session with an IGG ID exists.
 */
package com.syvitia.sdk.push;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.util.DeviceUtil;

/**
 * 作用：获取FCM的密钥，接收服务端刷新的密钥
 */
public class IGGFCMInstanceIDService extends FirebaseInstanceIdService {

	private static final String	TAG	= "FCMInstanceIDService";

	@Override
	public void onTokenRefresh() {
		//Get the newest ID.
		String token = FirebaseInstanceId.getInstance().getToken();
		Log.d(TAG, "Refreshed token: " + token);
		//Send the newest ID to server to register.
		register(token);
	}

	private void register(final String token) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// With no session or IGG ID the refreshed token is not sent from here at all.
				if (IGGAccountSession.currentSession == null
						|| IGGAccountSession.currentSession.getIGGId() == null) {
					return;
				}
				// The advertising-ID lookup can block, so it runs here on the worker thread rather
				// than in onTokenRefresh.
				String advertisementId = DeviceUtil.getAdvertisingId(getApplicationContext());
				IGGFCMPushNotification.sharedInstance().register(token, advertisementId);
			}
		}).start();

	}

}
