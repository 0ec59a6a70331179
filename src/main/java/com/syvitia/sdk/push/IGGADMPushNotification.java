/*
 * ADM backend of the shared push base class, held as a lazily created singleton, so registration
 * state is shared by the intent service and the SDK.
 */
package com.syvitia.sdk.push;

import android.text.TextUtils;

import com.amazon.device.messaging.ADM;

/**
 * 作用：ADM推送接口
 */
public class IGGADMPushNotification extends IGGBasePushNotification {

	private final static String	TAG	= "ADMPushNotification";

	private static IGGADMPushNotification	instance;

	public synchronized static IGGADMPushNotification sharedInstance() {
		if (instance == null) {
			instance = new IGGADMPushNotification();
		}
		return instance;
	}

	private ADM	adm;

	private IGGADMPushNotification() {
		super();
	}

	/**
	 * The ADM class is looked up by reflection first, so devices without the Amazon library return
	 * false instead of failing. When the class exists, this call also creates the adm client that
	 * getPushToken and onUninitialized use, so it must have run before either of them.
	 */
	@Override
	public boolean isSupported() {
		boolean isSupported = false;
		boolean admExist = false;
		try {
			Class.forName("com.amazon.device.messaging.ADM");
			admExist = true;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		if (admExist) {
			adm = new ADM(this.context);
			isSupported = adm.isSupported();
		}
		return isSupported;
	}

	@Override
	protected String getPushToken() {
		// With no registration ID yet, registration is started asynchronously and the empty token
		// is returned; the base class then skips server registration, and the ID later arrives
		// through IGGADMIntentService.onRegistered.
		String token = adm.getRegistrationId();
		if (TextUtils.isEmpty(token)) {
			adm.startRegister();
		}
		return token;
	}

	@Override
	protected String getPushType() {
		return IGGPushType.ADM.toString();
	}

	@Override
	public void onUninitialized() {
		if (adm.getRegistrationId() != null) {
			adm.startUnregister();
		}
	}

}
