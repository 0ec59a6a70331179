/*
 * Receives GeTui SDK callbacks in an intent service. When the SDK reports a client id, the id is
 * saved through IGGGeTuiPushStorageService and registered through the IGGGeTuiPushNotification
 * singleton, together with the IGG id and game id read back from that storage. Pass-through
 * payloads are parsed as JSON into an IGGPushMessage and shown with the subclass's icon and title.
 * The other callbacks (service pid, online state, command results, arrived or clicked
 * notifications) only log.
 */
package com.syvitia.sdk.push;

import android.content.Context;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class IGGGeTuiIntentService extends GTIntentService {
	private static final String TAG = "GeTuiIntentService";
	@Override
	public void onReceiveServicePid(Context context, int pid) {
		Log.d(TAG, "onReceiveServicePid -> " + pid);
	}

	/**
	 * The GeTui client id serves as the registration id here; the IGG id and game id read back are
	 * the ones IGGGeTuiPushNotification.initGeTuiService stored, so the new id is registered for
	 * the current user and game.
	 */
	@Override
	public void onReceiveClientId(Context context, String clientid) {
		Log.e(TAG, "onReceiveClientId -> " + "clientid = " + clientid);

		IGGGeTuiPushStorageService geTuiPushStorageService = new IGGGeTuiPushStorageService(context);
		// Stored before registering, so the id is kept on the device even if the register call
		// does not complete.
		geTuiPushStorageService.setRegId(clientid);
		Log.d(TAG, "current registrationId: " + clientid);

		String iggId    = geTuiPushStorageService.currentIGGId();
		String gameId   = geTuiPushStorageService.currentGameId();

		Log.d(TAG, "current iggId: " + iggId);
		Log.d(TAG, "current gameId: " + gameId);

		IGGGeTuiPushNotification.sharedInstance().register(context, clientid, iggId, gameId, "");
	}
	
	@Override
	public void onReceiveOnlineState(Context context, boolean online) {
		Log.d(TAG, "onReceiveOnlineState -> " + (online ? "online" : "offline"));
	}

	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
		Log.d(TAG, "onReceiveCommandResult -> " + cmdMessage);
		
		int action = cmdMessage.getAction();
	}
	
	@Override
	public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
		String appid = msg.getAppid();
		String taskid = msg.getTaskId();
		String messageid = msg.getMessageId();
		String pkg = msg.getPkgName();
		String cid = msg.getClientId();
     
		Log.d(TAG, "onNotificationMessageArrived -> " + "appid = " + appid + "\ntaskid = " + taskid 
				+ "\nmessageid = " + messageid + "\npkg = " + pkg 
				+ "\ncid = " + cid + "\ntitle = " + msg.getTitle() + "\ncontent = " + msg.getContent());
	}

	@Override
	public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
		String appid = msg.getAppid();
		String taskid = msg.getTaskId();
		String messageid = msg.getMessageId();
		String pkg = msg.getPkgName();
		String cid = msg.getClientId();
     
		Log.d(TAG, "onNotificationMessageClicked -> " + "appid = " + appid + "\ntaskid = " + taskid 
				+ "\nmessageid = " + messageid + "\npkg = " + pkg 
				+ "\ncid = " + cid + "\ntitle = " + msg.getTitle() + "\ncontent = " + msg.getContent());
	}

	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
		// 处理透传（payload）消息
		byte[] payload = msg.getPayload();
		if (payload != null) {
			// new String(byte[]) decodes with the platform default charset, which is UTF-8 on
			// Android.
			String data = new String(payload);
			Log.d(TAG,"Get payload data:" + data);
			try {
				JSONObject jsonobject	    = new JSONObject(data);
				// create(JSONObject) returns null when msg or m_qid is missing, so such payloads
				// show nothing; a missing m_crm or m_display becomes an empty string.
				IGGPushMessage pushMessage  = IGGPushMessage.create(jsonobject);
				if(pushMessage != null)
				{
					pushMessage.notify(context, IGGNotificationMessageCenter.sharedInstance().getConfig().isCustomHandle(context), notificationIcon(context), notificationTitle(context));
				}
				
			} catch (JSONException e) {
				// Reached only when the payload is not a JSON object; no broadcast or notification
				// follows.
				Log.w(TAG,"Data format error:" + data);
				Log.w(TAG,"Data format error:" + e.getMessage());
			}
		}
	}
	
	/**
	 * Subclasses supply the small-icon resource id and the title for payload notifications.
	 */
	protected abstract int notificationIcon(Context context);
    protected abstract String notificationTitle(Context context);
}
