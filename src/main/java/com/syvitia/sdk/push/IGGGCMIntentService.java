/*
 * Handles GCM delivery intents as JobIntentService work and logs every extra. For ordinary data
 * messages it builds an IGGPushMessage and calls notify with the icon and title that the concrete
 * subclass supplies through the two abstract hooks. Send-error and deleted-on-server types are
 * only logged. Once non-null extras are present, the wakeful intent is released at the end
 * whatever the message type.
 */
package com.syvitia.sdk.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public abstract class IGGGCMIntentService extends JobIntentService {
    protected static final String TAG = "GCMIntentService";

    @Override
    protected void onHandleWork(Intent intent) {
        Log.e(TAG, "--------onHandleWork------");
        if (null == intent) {
            return;
        }

        if(intent.getExtras()==null){
            return;
        }

        Bundle bundle = intent.getExtras(); if (bundle != null) { for (String key : bundle.keySet()) { Object value = bundle.get(key); Log.d(TAG, String.format("%s %s (%s)", key, value.toString(), value.getClass().getName())); } }

        final Context context = getApplicationContext();

        Bundle extras = intent.getExtras();

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        // getMessageType reads the type GCM stamped on the intent; a null or unrecognised type
        // matches no branch and the message is dropped.
        String messageType = gcm.getMessageType(intent);
        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                Log.e(TAG,"Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                Log.e(TAG,"Deleted messages on server: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // create returns null only for a null Bundle, so nearly every data message reaches
                // notify; whether a system notification appears is decided inside IGGPushMessage.
                IGGPushMessage message = IGGPushMessage.create(extras);
                if (message != null) {
                    message.notify(context, IGGNotificationMessageCenter.sharedInstance().getConfig().isCustomHandle(context), notificationIcon(context), notificationTitle(context));
                }
            }
        }

        // Ends the wakeful handling for this intent; it is reached only when the extras were
        // non-null, because the earlier returns skip it.
        IGGGcmBroadcastReceiver.completeWakefulIntent(intent);
    }


    /**
     * Subclasses supply the small-icon resource id and the title used when the message becomes a
     * system notification.
     */
    protected abstract int notificationIcon(Context context);
    protected abstract String notificationTitle(Context context);

}
