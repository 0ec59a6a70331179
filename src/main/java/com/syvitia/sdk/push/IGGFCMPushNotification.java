/*
 * FCM backend of the shared push base class, held as a lazily created singleton. It counts as
 * supported only when Google Play services reports SUCCESS, and reads its token from
 * FirebaseInstanceId; token refreshes reach it through IGGFCMInstanceIDService.
 */
package com.syvitia.sdk.push;

import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.iid.FirebaseInstanceId;

/**
 * 作用：FCM推送消息接口
 */
public class IGGFCMPushNotification extends IGGBasePushNotification {

	private final static String	TAG	= "FCMPushNotification";

	private static IGGFCMPushNotification	instance;

	public synchronized static IGGFCMPushNotification sharedInstance() {
		if (instance == null) {
			instance = new IGGFCMPushNotification();
		}
		return instance;
	}

	private IGGFCMPushNotification() {
		super();
	}

	@Override
	public boolean isSupported() {
		boolean isSupported = false;
		int gpsState = -1;
		try {
			// Any exception is treated as SERVICE_INVALID, so the check returns false instead of
			// throwing out of initialize.
			gpsState = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		} catch (Exception e) {
			Log.e(TAG, "", e);
			gpsState = ConnectionResult.SERVICE_INVALID;
		}

		if (gpsState != ConnectionResult.SUCCESS) {
			Log.w(TAG, "This device FCM is not supported. No valid Google Play Services APK found");
		} else {
			isSupported = true;
		}
		return isSupported;
	}

	@Override
	protected String getPushToken() {
		String token = null;
		try {
			// The token may still be null when this runs; the base class then skips registration,
			// and the token later arrives through onTokenRefresh.
			token = FirebaseInstanceId.getInstance().getToken();
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		return token;
	}

	@Override
	protected String getPushType() {
		return IGGPushType.FCM.toString();
	}

	/**
	 * Nothing is torn down on the FCM side, so the token stays in place; uninitialize only does
	 * the server-side unregistration in the base class.
	 */
	@Override
	public void onUninitialized() {

	}

}
