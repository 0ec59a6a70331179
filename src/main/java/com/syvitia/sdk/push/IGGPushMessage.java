/*
 * Models one push message and turns it into output the app can see. A message is built from a GCM
 * Bundle or a GeTui JSON payload. notify always broadcasts the fields to the app's own package,
 * then posts a system notification only for a plain message: msg non-empty, no CRM info, and no
 * custom handling. The notification opens the app's launcher activity with messageId and the
 * app-state code from IGGMessageMarker, and that state is also reported to CRM at once. The
 * notification builder used depends on the API level.
 */
package com.syvitia.sdk.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class IGGPushMessage {

    private static final String TAG = "IGGPushMessage";

    /**
     * msg is the body text; crmInfo, messageId and display travel as m_crm, m_qid and m_display in
     * both the incoming data and the outgoing broadcast.
     */
    private String  msg,
            crmInfo,
            messageId,
            display;

    public IGGPushMessage(String msg, String crmInfo, String messageId, String display) {
        this.msg        = msg;
        this.crmInfo    = crmInfo;
        this.messageId  = messageId;
        this.display    = display;
    }

    /**
     * The broadcast goes out before the notification decision, so receivers get every message even
     * when no notification is posted.
     */
    public void notify(Context context, boolean customHandle, int notificationIcon, String notificationTitle) {    	
        sendToMessageCenter(context);
        showNotificationIfNeed(context, customHandle, notificationIcon, notificationTitle);
    }

    private void sendToMessageCenter(Context context) {
		Intent intent = new Intent();
		intent.setAction("action.IGGNotification_message_rceiver");
		// setPackage limits delivery to receivers inside this app's own package.
		intent.setPackage(context.getPackageName());
		intent.putExtras(getBundle(context));
		context.sendBroadcast(intent);
    }
    
    private void showNotificationIfNeed(Context context, boolean customHandle, int notificationIcon, String notificationTitle) {
    	if(isShowNotification(customHandle)) {
    		showNotification(context,  notificationIcon,  notificationTitle);
    	}
    }

	/**
	 * Example: msg "Hi", crmInfo "" and customHandle false returns true; a non-empty crmInfo, an
	 * empty msg or custom handling suppresses the system notification.
	 */
	private boolean isShowNotification(boolean customHandle) {
		if (TextUtils.isEmpty(crmInfo ) && !TextUtils.isEmpty(msg ) && !customHandle) {
			return true;
		}
		Log.w(TAG, "!TextUtils.isEmpty(crmInfo) || TextUtils.isEmpty(msg) || isCustom");
		return false;
	}

    private void showNotification(Context context, int notificationIcon, String notificationTitle) {
        // When the launcher activity class cannot be loaded, no notification is posted; the
        // broadcast has already been sent.
        Class<?> cls = getLaunchActivity(context);
        if (cls == null){
            return;
        }
        Intent notificationIntent = new Intent(context, cls);

        Bundle bundle = new Bundle();
        bundle.putString("messageId", messageId);
        // The state is computed at arrival time, so the opened activity sees where the app stood
        // when the message came, not when the user tapped.
        bundle.putString("messageState", IGGMessageMarker.getAPPState(context));

        notificationIntent.putExtras(bundle);

        // SINGLE_TOP with CLEAR_TOP reuses an existing launcher activity and clears the activities
        // above it, instead of stacking a new copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT means every message shares one PendingIntent,
        // whose extras are replaced by the newest message.
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The messageId and state are reported to CRM here, when the notification is built, before
        // any tap.
        IGGMessageMarker.onMessage(notificationIntent);
        
        // API 26 and up need a notification channel; API 20 to 25 use Notification.Builder; API 19
        // and below use the reflective setLatestEventInfo path.
        if (Build.VERSION.SDK_INT > 25){
            notifyCompactForApi25(context, notificationIcon, notificationTitle, intent);
        }else {
            Notification notify;
            if (Build.VERSION.SDK_INT > 19) {
                notify = getNotificationCompactForApi19(context, notificationIcon, notificationTitle, intent);
            } else {
                notify = getNotification(context,  notificationIcon, notificationTitle,  intent);
            }
            // Auto-cancel removes the notification once the user taps it.
            notify.flags |= Notification.FLAG_AUTO_CANCEL;
            notify.defaults = Notification.DEFAULT_LIGHTS;
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification id 0 is used on every path, so each new message replaces the previous
            // notification instead of adding another.
            notificationManager.notify(0, notify);
        }
    }

    @NonNull
    private Notification getNotification(Context context, int notificationIcon, String notificationTitle, PendingIntent intent) {
        Notification notification = new Notification();
        notification.icon = notificationIcon;
        Method method;
        try {
            // setLatestEventInfo is looked up by reflection because it is absent from newer SDKs;
            // if lookup or invocation fails, the notification is returned with only its icon set.
            method = notification.getClass().getMethod("setLatestEventInfo",Context.class, CharSequence.class, CharSequence.class, PendingIntent.class);
            method.invoke(notification, context, notificationTitle, msg,intent);
        } catch (NoSuchMethodException|IllegalAccessException|IllegalArgumentException|InvocationTargetException e) {
            Log.w(TAG, "Method not found", e);
        }
        return notification;
    }


    @TargetApi(16)
    private Notification getNotificationCompactForApi19(Context context, int notificationIcon, String notificationTitle, PendingIntent intent) {
        // The small-icon resource is also decoded as the large icon; decodeResource returns null
        // for resources that are not bitmaps, such as vector drawables.
        Bitmap bitmap = BitmapFactory.decodeResource(context. getResources(), notificationIcon);
        return   new Notification.Builder(context)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(notificationTitle)
                .setContentText(msg )
                .setSmallIcon(notificationIcon)
                .setLargeIcon(bitmap)
                .setContentIntent(intent)
                .build();
    }


    /**
     * Show the notification through a notification channel (API 26 and above).
     */
    @TargetApi(26)
    private void notifyCompactForApi25(Context context,  int notificationIcon, String notificationTitle, PendingIntent intent) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // With a fixed channel id every message goes to the same channel;
        // createNotificationChannel on an existing id does not reset its importance, lights or
        // badge settings.
        String channelId="1";
        String channelName="Channel1";

        int importance = NotificationManager.IMPORTANCE_DEFAULT;

        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.GREEN);
        notificationChannel.setShowBadge(true);
        notificationManager.createNotificationChannel(notificationChannel);

        Notification.Builder builder = new Notification.Builder(context, channelId);

        Bitmap bitmap = BitmapFactory.decodeResource(context. getResources(), notificationIcon);
        // setNumber(3) sets a fixed badge count, not a count of pending messages.
        builder.setSmallIcon(notificationIcon)
                .setLargeIcon(bitmap)
                .setContentIntent(intent)
                .setContentIntent(intent)
                .setContentTitle(notificationTitle)
                .setContentText(msg)
                .setNumber(3);
        Notification notification = builder.build();
        notificationManager.notify(0, notification);
    }

    @NonNull
    private Bundle getBundle(Context context) {
        // Uses the same keys that create reads, plus m_state from getAPPState, so the broadcast
        // carries the message in its incoming shape.
        Bundle bundle = new Bundle();
        bundle.putString("msg",     msg);
        bundle.putString("m_qid",   messageId);
        bundle.putString("m_display",display);
        bundle.putString("m_crm",   crmInfo);
        bundle.putString("m_state", IGGMessageMarker.getAPPState(context));
        return bundle;
    }

    /**
     * get the launcher class of the app
     *
     * @param context
     * @return Class
     */
    private Class<?> getLaunchActivity(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent appIntent = packageManager.getLaunchIntentForPackage
                (context.getApplicationContext().getPackageName());

        // The class is resolved from the launch intent's component name and loaded with
        // Class.forName; a load failure is printed and yields null.
        String launcherActivityCls = appIntent .getComponent().getClassName();
        Class<?> launchActivity =null;

        try {
            launchActivity = Class.forName(launcherActivityCls);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return launchActivity;
    }

    /**
     * Missing keys become null fields, and only a null Bundle returns null; a Bundle without msg
     * still yields an object, and its empty msg prevents any notification.
     */
    public static IGGPushMessage create(Bundle extras) {
        if (null != extras) {
            String msg      = extras.getString("msg");
            String crm      = extras.getString("m_crm");
            String qid      = extras.getString("m_qid");
            String display  = extras.getString("m_display");
            Log.d(TAG,"msg:" + msg + ",crm:" + crm + ",qid:" + qid + ",display:" + display);
            return new IGGPushMessage(msg, crm, qid, display);
        }
        return null;
    }

    /**
     * msg and m_qid are required: getString throws for a missing key, the exception is caught, and
     * null is returned. m_crm and m_display default to empty when absent or JSON null.
     */
    public static IGGPushMessage create(JSONObject jsonObject) {
        IGGPushMessage msg = null;
        try {
            String m = jsonObject.getString("msg");
            String qid = jsonObject.getString("m_qid");
            String crm = "";
            if(!jsonObject.isNull("m_crm")){
                crm = jsonObject.getString("m_crm");
            }
            String display = "";
            if(!jsonObject.isNull("m_display")){
                display = jsonObject.getString("m_display");
            }
            Log.d(TAG,"msg:" + m + ",crm:" + crm + ",qid:" + qid + ",display:" + display);
            msg = new IGGPushMessage(m, crm, qid, display);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }
}
