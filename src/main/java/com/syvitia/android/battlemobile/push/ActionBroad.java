/*
 * Receives the broadcasts that LocalPush schedules with AlarmManager and turns each one into a
 * notification. The "msg" extra becomes the text, the app name becomes the title, and tapping it
 * opens AppActivity. The "id" extra is the notification id, so a later broadcast with the same id
 * replaces the earlier notification. How the notification is built depends on the API level: 26
 * and up use channel "1" with Notification.Builder, 20 to 25 use Notification.Builder without a
 * channel, and older levels fill a bare Notification and call setLatestEventInfo by reflection.
 */
package com.syvitia.android.battlemobile.push;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import com.syvitia.android.battlemobile.AppActivity;
import com.syvitia.android.battlemobile.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.cocos2dx.lib.Cocos2dxActivity;

@SuppressLint("SimpleDateFormat")
public class ActionBroad extends BroadcastReceiver {
	private static Cocos2dxActivity contextT;
	private static Intent intent2;
	private static PendingIntent pendingIntent;
	private static Notification notification;
	private static NotificationManager manager;
	/**
	 * Counter that LocalPush resets to 0 through setNum whenever it cancels notifications.
	 */
	private static int num = 0;
	private static int id=-100;


	
	public static void setContext(Cocos2dxActivity context) {
		contextT = context;
	}

	
	/**
	 * Resource id used both as the small icon and, decoded to a Bitmap, as the large icon on the
	 * API 26+ path; a subclass can override it.
	 */
	protected int notificationIcon(Context context) {
		return R.drawable.icon;
	}

	protected String notificationTitle(Context context) {
		return context.getString(R.string.application_name);
	}
	/**
	 * Current time in milliseconds, truncated to a whole second; for example, 1234567 ms gives
	 * 1234 * 1000 = 1234000.
	 */
	public static Long getCurrLong() {
		return (System.currentTimeMillis() / 1000) * 1000;
	}

	/**
	 * Formats the current local time with a new formatter on each call, for example "2000-01-02
	 * 03:04:05".
	 */
	public static String getNowTime() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}

	public static void setNum(int n) {
		num = n;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("iggsdk:","ActionBroad-onReceive");
		String msgTxt = intent.getStringExtra("msg");
		// This local id hides the static field of the same name; it is 0 when the broadcast has no
		// "id" extra.
		int id=intent.getIntExtra("id", 0);
		Log.i("iggsdk:","msg:"+msgTxt+" id:"+id);
		showNotificationNew2(context,msgTxt, id);
	}

	private void showNotification(Context context, String status) {
		Log.d("iggsdk:","ActionBroad-showNotification-num:" + num);
		manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		if (context == null) {
			Log.d("iggsdk:","通知失败，Cocos2dxActivity为空..");
		} else {
			Log.d("iggsdk:","通知成功.");
			String contentTitle = context
					.getString(R.string.application_name);
			if (notification == null) {
				notification = new Notification();
			}
			notification.icon = R.drawable.icon;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.when = System.currentTimeMillis();
			num++;

			intent2 = new Intent(context, AppActivity.class);
			Log.i("iggsdk:","ActionBroad=====2:" + intent2.toString());
			intent2.addCategory(Intent.CATEGORY_LAUNCHER);
			intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			pendingIntent = PendingIntent.getActivity(context, 0, intent2, 0);
			if(id!=-100) {
				manager.notify(id, notification);
			}
			Log.i("iggsdk:", "ActionBroad-发起通知");
		}
	}
	
	/**
	 * Context comes from the broadcast, so this method does not depend on the activity stored by
	 * setContext.
	 */
	private void showNotificationNew2(Context context, String status, int id) {
		if(context == null){
			Log.d("iggsdk:","通知失败，context为空..");
			return;
		}
		String contentTitle = context.getString(R.string.application_name);
		Intent intent = new Intent(context, AppActivity.class);
		// SINGLE_TOP with CLEAR_TOP brings an existing AppActivity forward instead of stacking a
		// new copy on the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 and flags 0 mean every notification built here shares one PendingIntent
		// for this Intent.
		PendingIntent pending = PendingIntent.getActivity(context, 0, intent, 0);
		
		Notification notification = null;
		int tmpSdkVersion = 0;
		try {
			tmpSdkVersion = Build.VERSION.SDK_INT;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			tmpSdkVersion = 0;
		}
		// Above 25 means API 26 or later, where a notification must name a channel; channel "1" is
		// created on every call before it is used.
		if (tmpSdkVersion > 25) {
			Log.i("ActionBroad:", "tmpSdkVersion is greater than 25");
			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationChannel mChannel = new NotificationChannel("1",
					"Channel1", NotificationManager.IMPORTANCE_DEFAULT);
			mChannel.enableLights(true);
			mChannel.setLightColor(Color.GREEN);
			mChannel.setShowBadge(true);
			nm.createNotificationChannel(mChannel);
			Notification.Builder localBuilder = new Notification.Builder(
					context, "1");
			Bitmap btm = BitmapFactory.decodeResource(
					context.getResources(), notificationIcon(context));
			localBuilder.setSmallIcon(notificationIcon(context))
					.setLargeIcon(btm).setContentIntent(pending)
					.setContentIntent(pending)
					.setContentTitle(contentTitle).setContentText(status)
					.setNumber(3);
			nm.notify(id, localBuilder.build());
			// Returning here means the auto-cancel flag and lights default set below apply only to
			// the two older paths.
			return;
		} else if (tmpSdkVersion > 19) {
			Log.i("ActionBroad:", "tmpSdkVersion is greater than 19");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				notification = new Notification.Builder(context)
						.setWhen(System.currentTimeMillis())
						.setContentTitle(contentTitle).setContentText(status)
						.setSmallIcon(R.drawable.icon)
						.setContentIntent(pending).build();
			}
		} else {
			// Below API 20 the title, text and tap action are set through setLatestEventInfo by
			// reflection; if that fails it is only logged, and the notification is still posted
			// with just its icon.
			notification = new Notification();
			notification.icon = R.drawable.icon;
			try {
				Method m = notification.getClass().getMethod(
						"setLatestEventInfo", Context.class,
						CharSequence.class, CharSequence.class,
						PendingIntent.class);
				m.invoke(notification, context, contentTitle, status, pending);
			} catch (NoSuchMethodException nsme) {
				Log.w("ActionBroad", "Method not found", nsme);
			} catch (IllegalAccessException iae) {
				Log.w("ActionBroad", "Method not found", iae);
			} catch (IllegalArgumentException iare) {
				Log.w("ActionBroad", "Method not found", iare);
			} catch (InvocationTargetException ite) {
				Log.w("ActionBroad", "Method not found", ite);
			}
		}
		// Auto-cancel is added to the existing flags, but defaults is overwritten, so only the
		// default lights apply and no default sound.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_LIGHTS;
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(id, notification);
		Log.d("iggsdk:", "通知成功.");

	}

	
	

	

}
