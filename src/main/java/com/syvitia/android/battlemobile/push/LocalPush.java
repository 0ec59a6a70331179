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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;

public class LocalPush {

    /**
     * setContext must be called before notify, cancelPull or cancelPullById.
     */
    private static Cocos2dxActivity context;
    private static int num = 0;

    public static void setContext(Cocos2dxActivity cont) {
        context = cont;
    }

    // Alarms not yet fired, by notification id, so that cancelling stops them too.
    private static final Map<Integer, List<PendingIntent>> alarms = new HashMap<Integer, List<PendingIntent>>();

    static TimerTask mTimerTask;
    static Timer mTimer;



    public static void notify(final String msgTxt, final String delayTime, final int id) {
        Log.d("iggsdk:", "LocalPushInterface-notify-msgTxt:" + msgTxt + "------delayTime:" + delayTime+" id:"+id);

        // Scheduling is posted to the UI thread, so notify returns before the alarm is set.
        context.runOnUiThread(new Runnable() {
            public void run() {
                // A null delay does nothing. A non-numeric delay throws inside the try and is only
                // printed.
                if (delayTime != null) {
                    try {
                        Integer delay = Integer.parseInt(delayTime);
                        Intent intent = new Intent(context, ActionBroad.class);
                        intent.putExtra("msg", msgTxt);
                        intent.putExtra("id", id);
                        // The request code num gives each call its own PendingIntent. Intents that
                        // differ only in extras would otherwise share one, and the later alarm
                        // would replace the earlier.
                        PendingIntent pintent = PendingIntent.getBroadcast(
                                context, num, intent, 0);
                        // Seconds to milliseconds: a delay of 90 fires 90000 ms from now. The int
                        // product overflows above 2147483 seconds. ELAPSED_REALTIME does not wake
                        // the device.
                        Long triggerTime = SystemClock.elapsedRealtime()
                                + delay * 1000;

                        Log.d("iggsdk:", "LocalPushInterface-triggerAtTime:"
                                + triggerTime);
                        AlarmManager am = (AlarmManager) context
                                .getSystemService(Context.ALARM_SERVICE);
                        am.set(AlarmManager.ELAPSED_REALTIME,
                                triggerTime, pintent);
                        if (!alarms.containsKey(id)) {
                            alarms.put(id, new ArrayList<PendingIntent>());
                        }
                        alarms.get(id).add(pintent);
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
        // The key is epoch milliseconds truncated to the second, so two entries for the same
        // second overwrite each other.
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


    public static void cancelPull() {
        Log.i("iggsdk:","cancelPull");
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        for (Integer id : new ArrayList<Integer>(alarms.keySet())) {
            cancelAlarms(id);
        }
        ActionBroad.setNum(0);
    }
    public static void cancelPullById(int id) {
        Log.i("iggsdk:","cancelPullById-id:"+id);
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(id);
        cancelAlarms(id);
        // Cancelling a single id also resets ActionBroad's counter to 0.
        ActionBroad.setNum(0);
    }

    private static void cancelAlarms(int id) {
        List<PendingIntent> pending = alarms.remove(id);
        if (pending != null) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            for (PendingIntent pintent : pending) {
                am.cancel(pintent);
            }
        }
    }


}
