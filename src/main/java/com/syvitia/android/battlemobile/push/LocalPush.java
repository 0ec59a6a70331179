/*
 * Schedules and cancels local notifications by setting AlarmManager alarms whose broadcasts
 * ActionBroad turns into notifications. setContext must run first, because every method uses the
 * stored activity for system services and preferences. notify does its work on that activity's UI
 * thread. It sets an alarm keyed by the notification id and records that id in the "local_push"
 * preferences. cancelPull clears every shown notification and every recorded alarm, while
 * cancelPullById clears one; both reset ActionBroad's counter.
 */
package com.syvitia.android.battlemobile.push;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;

public class LocalPush {

    /**
     * Set only by setContext and used by every method for system services, preferences and the UI
     * thread.
     */
    private static Cocos2dxActivity context;
    private static int num = 0;

    public static void setContext(Cocos2dxActivity cont) {
        context = cont;
    }

    static TimerTask mTimerTask;
    static Timer mTimer;



    /**
     * delayTime is a count of seconds as a decimal string; msgTxt becomes the notification text,
     * and id is both the notification id and the alarm's request code.
     */
    public static void notify(final String msgTxt, final String delayTime, final int id) {
        Log.d("iggsdk:", "LocalPushInterface-notify-msgTxt:" + msgTxt + "------delayTime:" + delayTime+" id:"+id);

        context.runOnUiThread(new Runnable() {
            public void run() {
                // A null delay does nothing. A value that is not a number makes parseInt throw,
                // which is caught and printed, so no alarm is set.
                if (delayTime != null) {
                    try {
                        Integer delay = Integer.parseInt(delayTime);
                        Intent intent = new Intent(context, ActionBroad.class);
                        intent.putExtra("msg", msgTxt);
                        intent.putExtra("id", id);
                        // The request code is the notification id, so each id has its own
                        // PendingIntent, found again by a later run; a later notify with the same
                        // id replaces the earlier alarm and its extras.
                        PendingIntent pintent = PendingIntent.getBroadcast(
                                context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        // Time since boot plus the delay in milliseconds; for example, "60" adds
                        // 60 * 1000 = 60000 ms.
                        Long triggerTime = SystemClock.elapsedRealtime()
                                + delay * 1000;

                        Log.d("iggsdk:", "LocalPushInterface-triggerAtTime:"
                                + triggerTime);
                        AlarmManager am = (AlarmManager) context
                                .getSystemService(Context.ALARM_SERVICE);
                        // ELAPSED_REALTIME counts time since boot but does not wake the device, so
                        // a due alarm fires when the device is next awake.
                        am.set(AlarmManager.ELAPSED_REALTIME,
                                triggerTime, pintent);
                        // Kept where a new process finds them, so that cancelPull stops them too.
                        context.getSharedPreferences("local_push", 0).edit().putInt("id" + id, id).commit();
                        num++;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @SuppressLint("SimpleDateFormat")
    private static void addNotify(int id, Integer delayTime, String msgTxt) {
        Long alarmTime;
        alarmTime = ActionBroad.getCurrLong() + delayTime * 1000;
        SharedPreferences prefer_setting = context.getSharedPreferences(
                "cok_notify", 0);
        SharedPreferences.Editor editor_notice = prefer_setting.edit();
        editor_notice.putString(alarmTime.toString(),
                msgTxt);
        editor_notice.putInt(alarmTime.toString()+"id",
                id);
        Log.i("iggsdk:","LocalPushInterface-alarmTime.toString():"
                        + alarmTime.toString() + "-msgTxt:"
                        + msgTxt+",id="+id);
        editor_notice.commit();
    }


    /**
     * cancelAll removes every notification this app is showing, not only the ones posted by
     * ActionBroad.
     */
    public static void cancelPull() {
        Log.i("iggsdk:","cancelPull");
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        SharedPreferences ids = context.getSharedPreferences("local_push", 0);
        for (Object id : ids.getAll().values()) {
            // The values are the Integer ids written by notify, and the cast depends on that.
            cancelAlarm((Integer) id);
        }
        ids.edit().clear().commit();
        ActionBroad.setNum(0);
    }
    /**
     * The id stays in "local_push", so a later cancelPull cancels that alarm again.
     */
    public static void cancelPullById(int id) {
        Log.i("iggsdk:","cancelPullById-id:"+id);
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(id);
        cancelAlarm(id);
        ActionBroad.setNum(0);
    }

    /**
     * Builds a PendingIntent with the same request code and component as notify. Extras do not
     * count when Intents are matched, so this matches the scheduled alarm, and cancel removes it.
     */
    private static void cancelAlarm(int id) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(PendingIntent.getBroadcast(context, id, new Intent(context, ActionBroad.class), 0));
    }


}
