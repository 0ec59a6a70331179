package com.syvitia.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant.PushMessageBusinessType;
import com.syvitia.sdk.bean.PushCommonMessageInfo;

/**
 * Hands received push messages (the package-local broadcast IGGPushMessage sends) to the
 * listeners of their business type: a message with CRM info (m_crm) goes to CRM listeners with
 * that info, any other to SDK listeners with its text (msg).
 */
public class IGGNotificationMessageCenter {

	public static final String MESSAGE_ACTION = "action.IGGNotification_message_rceiver";

	public interface IGGPushMesageListener {
		void handleMessage(PushCommonMessageInfo commonMessageInfo, String message);
	}

	public static class Config {
		/**
		 * Whether the game handles push messages itself (IGGSDK.setPushMessageCustomHandle); then
		 * no system notification is shown.
		 */
		public boolean isCustomHandle(Context context) {
			return new IGGPushStorageService(context).isCustomHandleMessage();
		}
	}

	private static IGGNotificationMessageCenter instance;

	private final Config config = new Config();

	private IGGNotificationMessageCenter() {
	}

	public static synchronized IGGNotificationMessageCenter sharedInstance() {
		if (instance == null) {
			instance = new IGGNotificationMessageCenter();
		}
		return instance;
	}

	public Config getConfig() {
		return config;
	}

	/**
	 * Needs the SDK application set first: the listener gets the messages broadcast within it from
	 * now on, on the main thread.
	 */
	public void addPushMessageLister(final PushMessageBusinessType type, final IGGPushMesageListener listener) {
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String crm = intent.getStringExtra("m_crm");
				PushMessageBusinessType messageType = TextUtils.isEmpty(crm)
						? PushMessageBusinessType.SDK : PushMessageBusinessType.CRM;
				if (messageType == type) {
					PushCommonMessageInfo info = new PushCommonMessageInfo(intent.getStringExtra("m_qid"),
							intent.getStringExtra("msg"), intent.getStringExtra("m_display"),
							intent.getStringExtra("m_state"));
					listener.handleMessage(info, messageType == PushMessageBusinessType.CRM
							? crm : intent.getStringExtra("msg"));
				}
			}
		};
		IGGSDK.sharedInstance().getApplication().registerReceiver(receiver, new IntentFilter(MESSAGE_ACTION));
	}
}
