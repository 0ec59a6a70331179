package com.syvitia.android.battlemobile.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalPushTest {

    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        ShadowAlarmManager.setAutoSchedule(true);
        Cocos2dxActivity game = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        LocalPush.setContext(game);
        ActionBroad.setContext(game);
        notifications = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void localNotificationShowsAfterItsDelay() {
        LocalPush.notify("Your troops are ready", "60", 7);

        wait(59);
        assertEquals(0, notifications.size());
        wait(2);
        Notification shown = notifications.getNotification(7);
        assertEquals("Your troops are ready", shadowOf(shown).getContentText());
    }

    @Test
    public void cancelledNotificationsLeaveTheTrayAndPendingOnesNeverShow() {
        LocalPush.notify("Harvest done", "10", 1);
        LocalPush.notify("Shield ends", "10", 2);
        wait(11);
        LocalPush.notify("Event starts", "10", 3);
        LocalPush.notify("Castle upgraded", "10", 4);

        LocalPush.cancelPullById(1);
        LocalPush.cancelPullById(3);
        wait(11);
        assertEquals(2, notifications.size());
        assertEquals(null, notifications.getNotification(3));
        LocalPush.cancelPull();
        LocalPush.notify("Troops healed", "10", 5);
        LocalPush.cancelPull();
        wait(11);
        assertEquals(0, notifications.size());
    }
}
