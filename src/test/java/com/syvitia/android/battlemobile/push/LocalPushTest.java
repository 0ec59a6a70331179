/*
 * Checks that local notifications scheduled through LocalPush show after their delay, keep their
 * own text and can be cancelled, also across a simulated process restart. newProcess empties every
 * static map of LocalPush, ActionBroad and Cocos2dxActivity and resets their other non-final
 * statics. When the game is running, it then hands a fresh Cocos2dxActivity to both push classes
 * as context. Alarms are auto-scheduled, so wait moves the main looper clock and any alarm due by
 * then fires. The tray is read through the shadow notification manager.
 */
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

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalPushTest {

    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws IllegalAccessException {
        // Alarms fire by themselves once the looper clock passes their time, which is what lets
        // wait() trigger them.
        ShadowAlarmManager.setAutoSchedule(true);
        newProcess(true);
        notifications = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Sets the statics of the push classes and the engine as a new process has them, the game started or not. */
    private static void newProcess(boolean gameStarted) throws IllegalAccessException {
        for (Class<?> type : new Class<?>[] {LocalPush.class, ActionBroad.class, Cocos2dxActivity.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                // Maps are emptied in place, which also works on final fields; other non-final
                // statics go back to 0 for int and null otherwise.
                if (field.get(null) instanceof Map) {
                    ((Map<?, ?>) field.get(null)).clear();
                } else if (!Modifier.isFinal(field.getModifiers())) {
                    field.set(null, field.getType() == int.class ? (Object) 0 : null);
                }
            }
        }
        if (gameStarted) {
            Cocos2dxActivity game = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
            LocalPush.setContext(game);
            ActionBroad.setContext(game);
        }
    }

    private static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private String text(int id) {
        return shadowOf(notifications.getNotification(id)).getContentText().toString();
    }

    @Test
    public void localNotificationShowsAfterItsDelayAfterTheGameHasEnded() throws IllegalAccessException {
        LocalPush.notify("Your troops are ready", "60", 7);

        // 59 s is one short of the 60 s delay. The restart without a game and 2 more seconds reach
        // 61 s, so the alarm has to outlive the cleared statics.
        wait(59);
        assertEquals(0, notifications.size());
        newProcess(false);
        wait(2);
        assertEquals("Your troops are ready", text(7));
    }

    @Test
    public void notifyAfterARestartKeepsItsOwnText() throws IllegalAccessException {
        LocalPush.notify("Castle built", "30", 8);
        // The restart falls between the two calls, and each id must still show the text it was
        // given.
        newProcess(true);
        LocalPush.notify("Gold full", "30", 10);

        wait(31);
        assertEquals("Castle built", text(8));
        assertEquals("Gold full", text(10));
    }

    @Test
    public void cancelledNotificationsLeaveTheTrayAndPendingOnesNeverShowEvenAfterARestart() throws IllegalAccessException {
        LocalPush.notify("Harvest done", "10", 1);
        LocalPush.notify("Shield ends", "10", 2);
        wait(11);
        LocalPush.notify("Event starts", "10", 3);
        LocalPush.notify("Castle upgraded", "10", 4);
        newProcess(true);

        // Ids 1 and 2 were shown by 11 s while 3 and 4 were still pending. After the restart,
        // cancelling 1 (shown) and 3 (pending) must leave only 2 and 4 in the tray.
        LocalPush.cancelPullById(1);
        LocalPush.cancelPullById(3);
        wait(11);
        assertEquals(2, notifications.size());
        assertEquals(null, notifications.getNotification(3));
        LocalPush.notify("Troops healed", "10", 5);
        newProcess(true);
        // The tray holds 2 and 4 and id 5 is pending from before the restart; cancelPull must
        // clear the shown ones and keep 5 from ever showing.
        LocalPush.cancelPull();
        wait(11);
        assertEquals(0, notifications.size());
    }
}
