/*
 * Shared push lifecycle for the ADM and FCM backends. initialize checks whether the subclass is
 * supported, reads its token on a worker thread and registers the device with the server through
 * IGGMobileDeviceService. The service's callbacks broadcast a state intent and save or clear the
 * stored registration in IGGPushNotificationProfile. uninitialize unregisters the stored ID, and
 * an observed SDK value change tears down and registers again. BroadcastReceivers added through
 * registerReceiver are tracked so onDestroy can release them all.
 */
package com.syvitia.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKObservior;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.IGGMobileDeviceService;
import com.syvitia.util.DeviceUtil;

import java.util.ArrayList;

/**
 * 作用：推送公共接口
 */
public abstract class IGGBasePushNotification implements
		IGGSDKObservior, IIGGPushNotification, IGGMobileDeviceService.DeviceRegistrationListener,
		IGGMobileDeviceService.DeviceUnregistrationListener {
	
	private final static String TAG = "IGGBasePushNotification";
	public static final String IGG_PUSH_SERVICE_STATE_EXTRA_KEY = "com.syvitia.sdk.push.PUSH_SERVICE_STATE";

	public static final String IGG_PUSH_SERVICE_STATE_ACTION = "com.syvitia.sdk.push.PUSH_SERVICE_STATE_ACTION";
	/**
	 * 推送注册状态
	 */
	public static class IGG_PUSH_SERVICE_STATE {
		public static final int PUSH_SERVICE_INIT_SUCCESS = 1;// 初始化成功
		public static final int PUSH_SERVICE_UNINIT_SUCCESS = 2;// 取消初始化成功
		public static final int PUSH_SERVICE_INIT_FAIL = -1;// 初始化失败
		public static final int PUSH_SERVICE_UNINIT_FAIL = -2;// 取消初始化失败
	}

	/**
	 * Set before the support check, so an unsupported provider still counts as initialized and
	 * later initialize calls do nothing until uninitialize clears it.
	 */
	protected boolean							isInitialized				= false;
	protected boolean							isReRegistration			= false;

	private IGGPushNotificationProfile			pushNotificationProfile;
	private String								registrationId;
	private String								gameId						= "";
	protected Context							context;
	private String								IGGID;

	private ArrayList<BroadcastReceiver>		registeredMessageReceivers;
	private IGGMobileDeviceService				mobileDeviceService;

	/**
	 * Registers with the SDK singleton as a value observer and takes its application as the
	 * context, so the SDK must have its application set before the first subclass instance is
	 * created.
	 */
	public IGGBasePushNotification() {
		super();
		IGGSDK.sharedInstance().addValueObservor(this);
		context = IGGSDK.sharedInstance().getApplication();
		mobileDeviceService = new IGGMobileDeviceService();
		pushNotificationProfile = new IGGPushNotificationProfile(this.context);
		registeredMessageReceivers = new ArrayList<BroadcastReceiver>();
	}

	/**
	 * While initialized, any observed value change tears down without unregistering from the
	 * server, then registers again with the same IGG ID.
	 */
	@Override
	public void SDKValueChanged(final String key, final String newValue) {
		if (!isInitialized) {
			return;
		}
		uninitializePushService(false);
		isReRegistration = true;
		initialize(IGGID);
	}

	/**
	 * The IGG ID is stored on every call, even when already initialized, so SDKValueChanged
	 * re-registers with the latest ID.
	 */
	@Override
	public void initialize(final String iggID) {
		IGGID = iggID;
		if (!isInitialized) {
			isInitialized = true;
			if (isSupported()) {
				register();
			}
		}
	}
	private void register(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// getPushToken runs here on the worker thread; an empty or null token skips server
				// registration entirely, e.g. when ADM has only just started registering.
				registrationId = getPushToken();
				Log.i(TAG, "registrationId :" + registrationId);
				Log.e(TAG, "IGGID:"
						+ IGGID);
				if (!TextUtils.isEmpty(registrationId)) {
					String advertisementId = DeviceUtil
							.getAdvertisingId(IGGSDK.sharedInstance()
									.getApplication());
					register(registrationId, advertisementId);
				}
			}
		}).start();
	}

	/**
	 * The game ID is read from the SDK again on each call, and the old registration ID is sent
	 * only when it differs from the new one.
	 */
	public void register(final String registrationId, final String advertisementId) {
		this.registrationId = registrationId;
		//Update the game ID.
		this.gameId = IGGSDK.sharedInstance().getGameId();
		Log.i(TAG, "retry  register:" + this.registrationId);
		mobileDeviceService.registerDevice(getPushType(), registrationId,
				getCommitOldRegId(registrationId, pushNotificationProfile.currentRegId()), IGGID,
				advertisementId, this);
	}

	/**
	 * For callers that supply their own context: it replaces the context and creates a new profile
	 * on it, so the stored old ID is read from that context.
	 */
	public void register(final Context applicationContext, final String registrationId, final String iggId,
			final String gameId, final String advertisementId) {
		this.context = applicationContext;
		pushNotificationProfile = new IGGPushNotificationProfile(context);
		this.registrationId = registrationId;
		IGGID = iggId;
		this.gameId = gameId;
		Log.i(TAG, "retry  register:" + this.registrationId);
		mobileDeviceService.registerDevice(context, this.gameId, getPushType(),
				this.registrationId, getCommitOldRegId(this.registrationId, pushNotificationProfile.currentRegId()), IGGID, advertisementId, this);
	}
	
	/**
	 * 获取上次注册是否要上传实际移除密钥ID，1.没有上次不传，2.已经相同不传
	 */
	private String getCommitOldRegId(final String newRegId, final String oldRegId) {
		String commitReg = null;
		// Examples: new "B" with stored "A" sends "A"; new "A" with stored "A" sends ""; no stored
		// ID (null) sends "".
		if (!TextUtils.equals(newRegId, oldRegId)) {
			commitReg = oldRegId;
		} else {
			commitReg = "";
		}

		if (commitReg == null) {
			commitReg = "";
		}
		return commitReg;
	}
	
	

	@Override
	public void onDeviceRegistrationFinished(final IGGException error) {
		// On success, the IGG ID, registration ID, game ID and app version code are saved;
		// getRegistrationId later reads that saved ID for unregistration.
		if (error.isNone()) {
			notifyState(IGG_PUSH_SERVICE_STATE.PUSH_SERVICE_INIT_SUCCESS);
			storePushNotificationInfos(IGGID, registrationId, this.gameId, DeviceUtil
					.getAppVersionCode(context));
		} else {
			notifyState(IGG_PUSH_SERVICE_STATE.PUSH_SERVICE_INIT_FAIL);
		}
	}

	@Override
	public void uninitialize() {
		uninitializePushService(true);
	}

	/**
	 * With unregister false, as in SDKValueChanged, the server keeps the registration.
	 * Unregistration uses the saved profile ID, not the in-memory registrationId.
	 */
	private void uninitializePushService(final boolean unregister) {
		if (isInitialized) {
			isInitialized = false;
			if (unregister) {
				unRegister(getRegistrationId());
			}
			if (isSupported()) {
				onUninitialized();
			}
		}
	}

	@Override
	public void onDestroy() {
		unregisterMessageReceivers();
	}

	private String getRegistrationId() {
		return pushNotificationProfile.currentRegId();
	}

	public void unRegister(final String registrationId) {
		if (!TextUtils.isEmpty(registrationId)) {
			mobileDeviceService.unregisterDevice(registrationId, this);
		}
	}

	@Override
	public void onDeviceUnregistrationFinished(final IGGException error) {
		if (error.isNone()) {
			notifyState(IGG_PUSH_SERVICE_STATE.PUSH_SERVICE_UNINIT_SUCCESS);
			// Clearing the stored info means empty strings and version 0, so a later currentRegId
			// yields no old ID to send.
			storePushNotificationInfos("", "", "", 0);
		} else {
			notifyState(IGG_PUSH_SERVICE_STATE.PUSH_SERVICE_UNINIT_FAIL);
		}
	}

	public void storePushNotificationInfos(final String iggId, final String regId, final String appId,
			final int version) {
		if (pushNotificationProfile != null) {
			pushNotificationProfile.storePushNotificationInfos(iggId, regId, appId,
					version);
		} else {
			Log.w(TAG, "storePushNotificationInfos:pushNotificationProfile == null");
		}
	}

	private void notifyState(final int state) {
		Log.i(TAG, "notifyState:" + state);
		// Without a context no state broadcast is sent; the state is only logged.
		if (context == null) {
			Log.w(TAG, "notifyState:context == null");
			return;
		}
		Intent intent = new Intent(IGG_PUSH_SERVICE_STATE_ACTION);
		intent.putExtra(IGG_PUSH_SERVICE_STATE_EXTRA_KEY, state);
		context.sendBroadcast(intent);
	}

	private void unregisterMessageReceivers() {
		// A failure to unregister one receiver is caught so the rest are still released; the list
		// is cleared afterwards either way.
		for (BroadcastReceiver receiver : registeredMessageReceivers) {
			if (receiver != null) {
				try {
					context.unregisterReceiver(receiver);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		registeredMessageReceivers.clear();
	}

	/**
	 * Receivers get only the state broadcasts, whose extra under IGG_PUSH_SERVICE_STATE_EXTRA_KEY
	 * holds one of the IGG_PUSH_SERVICE_STATE values.
	 */
	public void registerReceiver(final BroadcastReceiver receiver) {
		context.registerReceiver(receiver, new IntentFilter(IGG_PUSH_SERVICE_STATE_ACTION));
		registeredMessageReceivers.add(receiver);
	}

	/**
	 * 获取注册密钥
	 */
	protected abstract String getPushToken();

	protected abstract String getPushType();

	protected abstract void onUninitialized();

}
