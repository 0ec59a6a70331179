/*
 * Robolectric tests of GCM push: registration, release, and whether incoming messages are shown as
 * notifications or handed to listeners. setUp starts the local server and configures IGGSDK with
 * game id, sender id and custom handling off; tearDown stops the server and removes the GCM
 * provider singleton through reflection. The receive helper drives the game's GCMIntentService
 * directly and returns the notifications posted so far.
 */
package com.syvitia.sdk.push;

import static com.syvitia.sdk.service.ServiceTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.syvitia.android.battlemobile.GCMIntentService;
import com.syvitia.android.battlemobile.R;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant.PushMessageBusinessType;
import com.syvitia.sdk.account.IGGAccountSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotification;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import server.GameServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IGGGCMPushTest {

    private GameServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = GameServer.start();
        app = RuntimeEnvironment.getApplication();
        IGGSDK sdk = IGGSDK.sharedInstance();
        sdk.setApplication(app);
        sdk.setGameId("1056019902");
        sdk.setGCMSenderId("1234567890");
        // Custom handling starts off, so SDK messages go to the notification tray until a test
        // turns it on.
        sdk.setPushMessageCustomHandle(app, false);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        forgetGcmProvider();
    }

    /**
     * The GCM provider is a process-wide singleton holding a test's application and observing
     * IGGSDK; forgetting it keeps later tests from reaching it or starting it again.
     */
    public static void forgetGcmProvider() throws Exception {
        // Relies on the private field names valueObservors and instance; renaming either makes
        // this helper throw NoSuchFieldException.
        Field observers = IGGSDK.class.getDeclaredField("valueObservors");
        observers.setAccessible(true);
        Field instance = IGGGCMPushNotification.class.getDeclaredField("instance");
        instance.setAccessible(true);
        ((List<?>) observers.get(IGGSDK.sharedInstance())).remove(instance.get(null));
        instance.set(null, null);
    }

    /** Runs a GCM message through the game's GCM intent service, as its work queue would. */
    private List<Notification> receive(Intent message) {
        GCMIntentService service = Robolectric.setupService(GCMIntentService.class);
        // The GCM receive action is set because that is the intent the service handles.
        service.onHandleWork(message.setAction("com.google.android.c2dm.intent.RECEIVE"));
        // Running the main looper lets work posted to the main thread, such as posting the
        // notification, finish before the notifications are read.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void registrationStoresTheTokenTheServerTookAndReleaseClearsIt() throws Exception {
        final List<Integer> states = new ArrayList<>();
        // In this setup the shared push instance is the GCM provider, which is why the cast is
        // expected to work.
        IGGGCMPushNotification gcm = (IGGGCMPushNotification) IGGPushNotification.sharedInstance();
        gcm.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The state extra defaults to 0 when absent; this test sees 1 after each
                // registration and 2 after release.
                states.add(intent.getIntExtra(IGGBasePushNotification.IGG_PUSH_SERVICE_STATE_EXTRA_KEY, 0));
            }
        });

        gcm.initialize("100000001");
        await(() -> !states.isEmpty());
        assertEquals(Integer.valueOf(1), states.get(0));
        // Asking for the token again with the same sender id gives the value the profile must have
        // saved.
        String token = GoogleCloudMessaging.getInstance(app).register("1234567890");
        assertEquals(token, new IGGPushNotificationProfile(app).currentRegId());

        // With the session cleared, changing the game id makes the provider, as an IGGSDK
        // observer, register again and broadcast a second 1.
        IGGAccountSession.currentSession = null;
        IGGSDK.sharedInstance().setGameId("1056019903");
        await(() -> states.size() == 2);
        assertEquals(Integer.valueOf(1), states.get(1));

        // Release broadcasts 2 and empties the saved registration id.
        gcm.uninitialize();
        await(() -> states.size() == 3);
        assertEquals(Integer.valueOf(2), states.get(2));
        assertEquals("", new IGGPushNotificationProfile(app).currentRegId());

        // After release, changing the game id back triggers no broadcast, so the count stays at
        // three.
        IGGSDK.sharedInstance().setGameId("1056019902");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, states.size());
    }

    @Test
    public void gcmMessageShowsANotificationWithTheAppTitleAndTheText() {
        // With custom handling off, a message with m_qid is posted once, titled with the app name,
        // with msg as its text and the app icon.
        List<Notification> shown = receive(new Intent().putExtra("msg", "Your troops are ready").putExtra("m_qid", "q-7"));

        assertEquals(1, shown.size());
        ShadowNotification notification = shadowOf(shown.get(0));
        assertEquals(app.getString(R.string.application_name), notification.getContentTitle());
        assertEquals("Your troops are ready", notification.getContentText());
        assertEquals(R.drawable.icon, shown.get(0).getSmallIcon().getResId());
    }

    @Test
    public void messagesForListenersStayOutOfTheTray() {
        final List<String> crm = new ArrayList<>();
        final List<String> sdk = new ArrayList<>();
        IGGNotificationMessageCenter center = IGGNotificationMessageCenter.sharedInstance();
        // The listener method name is used as the API spells it.
        center.addPushMessageLister(PushMessageBusinessType.CRM, (info, message) -> crm.add(message));
        center.addPushMessageLister(PushMessageBusinessType.SDK, (info, message) -> sdk.add(info.getMessageId() + ":" + message));

        // A message with m_crm goes to the CRM listener as its m_crm JSON and posts nothing.
        assertTrue(receive(new Intent().putExtra("msg", "A reply").putExtra("m_crm", "{\"type\":1}")).isEmpty());
        // With custom handling on, the m_qid message reaches the SDK listener as id and text,
        // "q-8:Event starts", and stays out of the tray.
        IGGSDK.sharedInstance().setPushMessageCustomHandle(app, true);
        assertTrue(receive(new Intent().putExtra("msg", "Event starts").putExtra("m_qid", "q-8")).isEmpty());

        assertEquals(List.of("{\"type\":1}"), crm);
        assertEquals(List.of("q-8:Event starts"), sdk);
    }
}
