/*
 * Reports the read state of push messages to CRM through IGGMobileDeviceService. onMessage and
 * onMessageUpdateState take messageId and messageState from an intent's extras; the second
 * forwards only state "2", and sends it as "3". onMessageRead sends the mark and logs the outcome.
 * getAPPState produces the state code that IGGPushMessage puts in those extras: "5" when the app
 * is running in the foreground, "2" otherwise.
 */
package com.syvitia.sdk.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.IGGMobileDeviceService;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.backgroundcheck.SDKBackgroundUtil;

public class IGGMessageMarker {

    private static final String TAG = "IGGMessageMarker";

    /**
     * Forwards whatever messageId and messageState the extras hold, including null; unlike
     * onMessageUpdateState, it expects both the intent and its extras to be non-null.
     * IGGPushMessage.showNotification calls it with the intent it builds for the notification.
     */
    public static void onMessage(Intent intent) {

        String messageId = intent.getExtras().getString("messageId");
        String messageState = intent.getExtras().getString("messageState");
        Log.i(TAG, "Received messageId: " + messageId);
        Log.i(TAG, "State of queue to be updated to: " + messageState);
        onMessageRead(messageId, messageState);
    }

    public static void onMessageUpdateState(Intent intent) {
        if (intent == null) {
            return;
        }
        if(intent.getExtras()==null){
            return;
        }

        String messageId = intent.getExtras().getString("messageId");
        String messageState = intent.getExtras().getString("messageState");

        // Example: extras with messageId "17" and messageState "2" send ("17", "3"); state "5", a
        // null state or an empty id sends nothing.
        if (messageId != null && !messageId.equals("") && messageState != null && messageState.equals("2")) {
            // A message in state "2" is reported to CRM with state "3"
            messageState = "3";
            onMessageRead(messageId, messageState);
        }
    }
    /**
     * Mark the message with the given state in CRM
     */
    public static void onMessageRead(String messageId, String messageState) {
        // The outcome arrives through the listener and is only logged; nothing is retried or
        // reported back to the caller.
        new IGGMobileDeviceService()
                .markMessage(messageId, messageState, new IGGMobileDeviceService.MessageMarkingListener() {
                    @Override
                    public void onMessageMarkingFinished(IGGException iggError) {
                        if (iggError.isNone()) {
                            Log.i(TAG, "onMessageRead success");
                        } else {
                            Log.i(TAG, "onMessageRead failed");
                        }
                    }
                });
    }

    /**
     * Get the state of App
     */
    public static String getAPPState(Context context) {
        String state = "";
        // An app that is not running and one running in the background both yield "2"; only an app
        // in the foreground yields "5".
        if (DeviceUtil.isAPPRun(context)) {
            if (SDKBackgroundUtil.isIGGSDKAppInForeground(context)) {
                Log.i(TAG, "Received message when app in foreground");
                state = "5";
            } else {
                Log.i(TAG, "Received message when app in background");
                state = "2";
            }
        } else {
            Log.i(TAG, "Received message when app is offline");
            state = "2";
        }
        return state;
    }

}
