/*
 * Builds and posts the system notification for each push message handled by the SDK's push
 * service, and queues work for this service under a fixed job id. generateNotification gives the
 * launch activity an intent carrying messageId and messageState, passes it to IGGMessageMarker and
 * wraps it in a PendingIntent. It then posts a notification whose id cycles between 1000 and 9999.
 * Above API 25 it uses a notification channel and returns early, above 19 it uses
 * Notification.Builder, and otherwise it fills a plain Notification through reflection.
 */
package com.syvitia.android.battlemobile;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.syvitia.sdk.push.IGGGCMIntentService;
import com.syvitia.sdk.push.IGGMessageMarker;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class GCMIntentService extends IGGGCMIntentService {

	/**
	 * Fixed job id passed with every enqueueWork call.
	 */
	static final int JOB_ID = 10111;

	/**
	 * Static counter shared by all calls. It is incremented before each notification, so the first
	 * id used is 1001.
	 */
	protected static int notifyId = 1000;
	/**
	 * 消息显示标题
	 */
	@Override
	protected String notificationTitle(Context context){
		return context.getString(R.string.application_name);
	}

	/**
	 * 消息显示图标
	 */
	@Override
	protected int notificationIcon(Context context) {
		return R.drawable.icon;
	}

	protected void generateNotification(Context context, String message, String messageId, String messageState, Class<?> launchActivity) {
		Log.i("generateNotification","push rewrite");
		Log.i("generateNotification",message);
		int icon = notificationIcon(context);

		String title = notificationTitle(context);
		Intent notificationIntent = new Intent(context, launchActivity);
		Bundle bundle = new Bundle();
		bundle.putString("messageId", messageId);
		bundle.putString("messageState", messageState);
		notificationIntent.putExtras(bundle);

		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		IGGMessageMarker.onMessageUpdateState(notificationIntent);

		// Example: from 9999 the increment gives 10000, which wraps to 1000. A repeated id
		// replaces the older notification that had it.
		notifyId++;
		if (notifyId >= 10000){
			notifyId = 1000;
		}
		// The notification id is the request code, so each notification keeps its own messageId
		// and messageState extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context, notifyId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		int intSDK = 0;
		try {
			intSDK = android.os.Build.VERSION.SDK_INT;
		}catch(NumberFormatException nfe){
			nfe.printStackTrace();
		}

		// Above API 25 a channel is required, and the channel with id "1" is created on every
		// call. Creating an existing channel again does not fail.
		if(intSDK > 25) {
			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			// channel_id和channel_name是必须要的，随便写就行
			NotificationChannel channel = new NotificationChannel("1", "Channel1", NotificationManager.IMPORTANCE_DEFAULT);
			channel.enableLights(true);
			channel.setLightColor(Color.GREEN);
			channel.setShowBadge(true);
			notificationManager.createNotificationChannel(channel);
			Notification.Builder builder = new Notification.Builder(context, "1");

			Bitmap bitmapicon = BitmapFactory.decodeResource(getResources(), notificationIcon(context));
			// Only this branch sets a large icon and a badge number of 3. The auto-cancel and
			// lights settings further down are skipped here because of the return.
			builder.setSmallIcon(notificationIcon(context)).setLargeIcon(bitmapicon).setContentIntent(contentIntent).setContentIntent(contentIntent).setContentTitle(title).setContentText(message).setNumber(3);
			notificationManager.notify(notifyId, builder.build());

			return;
		}
		Notification notification = null;
		//如果兼容版本则使用新的消息方法
		if(intSDK > 19){
			Bitmap bitmapicon = BitmapFactory.decodeResource(getResources(), notificationIcon(context));
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
				Notification.Builder builder = new Notification.Builder(context)
						.setWhen(System.currentTimeMillis())
						.setContentTitle(title)                         //set title
						.setContentText(message)                          //set content
						.setSmallIcon(notificationIcon(context))
						.setContentIntent(contentIntent);
				notification = builder.build();
			}
		}else{
            // API 19 and below look up setLatestEventInfo by reflection. If the lookup or call
            // fails, only a warning is logged and the notification is posted without that content.
            notification = new Notification();
			notification.icon = icon;
			try {
				Method m = notification.getClass().getMethod("setLatestEventInfo",
						Context.class, CharSequence.class, CharSequence.class,
						PendingIntent.class);
				m.invoke(notification, context, title, message, contentIntent);
			} catch (IllegalAccessException e) {
				Log.w("GCMIntentService", "Method not found", e);
			} catch (NoSuchMethodException e) {
				Log.w("GCMIntentService", "Method not found", e);
			} catch (IllegalArgumentException e) {
				Log.w("GCMIntentService", "Method not found", e);
			} catch (InvocationTargetException e) {
				Log.w("GCMIntentService", "Method not found", e);
			}
		}

		// Applies to both older branches: tapping removes the notification, and only the default
		// lights are used.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_LIGHTS;
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Log.e("onHandleIntent","messageId=>"+messageId);
		notificationManager.notify(notifyId, notification);

	}

	/**
	 * Static entry point that queues an intent for this service under JOB_ID.
	 */
	static void enqueueWork(Context context, Intent intent){
		enqueueWork(context, GCMIntentService.class, JOB_ID, intent);
	}
}
