/*
 * Receives Amazon Device Messaging callbacks. Incoming messages become IGGPushMessage
 * notifications, and the registration and unregistration IDs ADM reports are forwarded to the
 * IGGADMPushNotification singleton so the server-side registration follows ADM's. Subclasses
 * supply the icon and title for each shown notification.
 */
package com.syvitia.sdk.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.device.messaging.ADMMessageHandlerBase;

/**
 * 作用：处理ADM推送消息
 */
public abstract class IGGADMIntentService extends ADMMessageHandlerBase {

    private static final String	TAG	= "ADMIntentService";

    public IGGADMIntentService() {
        super("ADMMessageHandleService");
    }

    public IGGADMIntentService(final String className) {
        super(className);
    }

    @Override
    protected void onMessage(final Intent intent) {
        Log.d(TAG, "IGGADMIntentService:onMessage");
        Context context = getApplicationContext();
        // create returns null for extras it cannot turn into a message; such intents are dropped
        // without a notification.
        IGGPushMessage message = IGGPushMessage.create(intent.getExtras());
        if (message != null) {
            message.notify(context, IGGNotificationMessageCenter.sharedInstance().getConfig().isCustomHandle(context),
                    notificationIcon(context), notificationTitle(context));
        }
    }

    @Override
    protected void onRegistered(final String rId) {
        Log.d(TAG, "IGGADMIntentService:onRegistered:" + rId);
        // ADM registration finishes here, not in getPushToken, so this is where the new ID reaches
        // the server; the advertising ID is passed as an empty string.
        IGGADMPushNotification.sharedInstance().register(rId, "");
    }

    @Override
    protected void onUnregistered(final String rId) {
        Log.d(TAG, "IGGADMIntentService:onUnregistered:" + rId);
        IGGADMPushNotification.sharedInstance().unRegister(rId);
    }

    @Override
    protected void onRegistrationError(final String error) {
        Log.e(TAG, "IGGADMIntentService:onRegistrationError:" + error);
    }

    /**
     * Called once for each message that is shown, so the icon may depend on the current context.
     */
    protected abstract int notificationIcon(Context context);

    protected abstract String notificationTitle(Context context);

}
