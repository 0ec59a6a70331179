/*
 * Posts status-bar notifications in two ways: through a NotificationCompat builder with title,
 * text and icons, or through a legacy Notification whose body is a caller-supplied RemoteViews
 * layout filled with title, message and date. Both post through the NotificationManager under the
 * caller's id and attach a sound only when one is given.
 */
package com.syvitia.crm.common.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.syvitia.crm.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class IGGNotificationHelper {

    /**
     * @param iconResource
     * @param icon
     * @param title
     * @param text
     * @param pi
     * @param sound
     */
    public static void showNotification(Context context, int id,
                                        int iconResource, Bitmap icon,
                                        String title, String text, PendingIntent pi,
                                        Uri sound) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(iconResource)
                .setLargeIcon(icon)
                .setContentTitle(title)
                .setContentText(text);

        if (sound != null) {
            builder.setSound(sound);
        }
        builder.setContentIntent(pi);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with the same id replaces the notification already shown under it.
        mNotificationManager.notify(id, builder.build());
    }

    public static void showNotification(Context context, int id, PendingIntent pi, RemoteViews remoteViews,
                                        int titleLayoutResId, int iconLayoutResId, int iconResource, int messageLayoutResId,
                                        int timeLayoutResId, Uri sound) {
        try {
            // The same message_tip string serves as ticker text, notification text and the message
            // view's content.
            String tickerText = context.getString(R.string.message_tip);
            long when = System.currentTimeMillis();
            Date d1 = new Date(when);

            // titleLayoutResId is read as a string resource, and the title goes into the
            // R.id.title view rather than a caller-chosen one.
            String title = context.getString(titleLayoutResId);
            remoteViews.setImageViewResource(iconLayoutResId, iconResource);
            remoteViews.setTextViewText(R.id.title, title);

            remoteViews.setTextViewText(messageLayoutResId, tickerText);
            // Shows only the year-month-day part of the current time.
            SimpleDateFormat myFmt1 = new SimpleDateFormat("yyyy-MM-dd");
            remoteViews.setTextViewText(timeLayoutResId, myFmt1.format(d1));
            Notification scheduleNotification = new Notification(iconResource, tickerText, when);
            scheduleNotification.setLatestEventInfo(context, title, tickerText, pi);
            // Lights only, so no default sound or vibration; FLAG_AUTO_CANCEL removes the
            // notification when tapped.
            scheduleNotification.defaults = Notification.DEFAULT_LIGHTS;
            scheduleNotification.flags = Notification.FLAG_AUTO_CANCEL;
            // Assigned after setLatestEventInfo so the custom layout replaces the standard content
            // view.
            scheduleNotification.contentView = remoteViews;
            if (sound != null) {
                scheduleNotification.sound = sound;
            }
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(id, scheduleNotification);
        } catch (Exception e) {
            // Any failure, such as a missing resource, is printed and swallowed.
            e.printStackTrace();
        }
    }
}
