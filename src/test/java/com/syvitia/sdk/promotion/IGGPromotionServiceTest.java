/*
 * Robolectric tests of IGGPromotionService against the local server's promotion endpoints. setUp
 * starts the server, initializes the service and checks that initialization reports no error,
 * passes back the service itself and runs on the main looper. The load and dismiss helpers wrap
 * the callback APIs and block with await until an answer arrives. Each error is checked as an SDK
 * code with the raw server or network code underneath it, covering a malformed showcase, an
 * unknown id and an unreachable server.
 */
package com.syvitia.sdk.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.promotion.model.IGGShowcase;
import com.syvitia.sdk.service.ServiceTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import server.GameServer;
import server.PromotionEndpoints;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IGGPromotionServiceTest {

    /**
     * The JSON is left without its closing brace so a test can append it, or first strip click_url
     * and then append it.
     */
    private static final String SHOWCASE = "{\"id\":7,\"title\":\"Castle Clash\",\"content\":\"Install and play\","
            + "\"img\":\"https://cdn.example/banner.png\",\"points\":12345,\"point_name\":\"Gems\","
            + "\"target_app_sign\":\"com.castle.clash\",\"click_url\":\"https://store.example/castle\"";

    private GameServer server;
    private IGGPromotionService service;
    /**
     * The default locale is saved because one test changes it and tearDown restores it.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        IGGSDK.sharedInstance().setApplication(RuntimeEnvironment.getApplication());
        server = GameServer.start();
        service = new IGGPromotionService("1056019902", "2004");
        final List<Object> answer = new ArrayList<>();
        service.initialize(RuntimeEnvironment.getApplication(), (error, initialized) -> {
            answer.add(error);
            answer.add(initialized);
            // Recording the calling looper lets setUp check the callback was delivered on the main
            // thread.
            answer.add(Looper.myLooper());
        });
        ServiceTestSupport.await(() -> !answer.isEmpty());
        assertTrue(((IGGException) answer.get(0)).isNone());
        assertSame(service, answer.get(1));
        assertSame(Looper.getMainLooper(), answer.get(2));
    }

    @After
    public void tearDown() {
        // The unreachable-server test stops the server itself and sets the field to null.
        if (server != null) {
            server.stop();
        }
        // Clears the address set by the unreachable-server test so later tests use the default.
        System.clearProperty(GameServer.SERVER_PROPERTY);
        Locale.setDefault(locale);
    }

    private List<Object> load() {
        final List<Object> answer = new ArrayList<>();
        service.loadShowcase((error, showcase) -> {
            answer.add(error);
            answer.add(showcase);
        });
        ServiceTestSupport.await(() -> !answer.isEmpty());
        return answer;
    }

    /**
     * Calls onDismissForever or onDismiss as forever says, and returns the first exception
     * reported.
     */
    private IGGException dismiss(IGGShowcase showcase, boolean forever) {
        final List<IGGException> answer = new ArrayList<>();
        if (forever) {
            service.onDismissForever(showcase, answer::add);
        } else {
            service.onDismiss(showcase, answer::add);
        }
        ServiceTestSupport.await(() -> !answer.isEmpty());
        return answer.get(0);
    }

    private static void assertError(String code, String underlying, IGGException error) {
        assertEquals(code, error.getCode());
        assertEquals(underlying, error.getUnderlyingException().getCode());
    }

    @Test
    public void loadsTheShowcaseOnOfferWithItsReward() throws Exception {
        PromotionEndpoints.putShowcase("1056019902", SHOWCASE + "}");
        // US grouping turns points 12345 into "12,345", and the reward display appends point_name
        // to give "12,345 Gems".
        Locale.setDefault(Locale.US);

        List<Object> answer = load();

        assertTrue(((IGGException) answer.get(0)).isNone());
        IGGShowcase showcase = (IGGShowcase) answer.get(1);
        assertEquals(7, showcase.getId());
        assertEquals("Castle Clash", showcase.getTitle());
        assertEquals("https://store.example/castle", showcase.getTargetURL());
        assertEquals("12,345", showcase.getReward().getFormattedPointsAwarded());
        assertEquals("12,345 Gems", showcase.getReward().getRewardDisplay());
        String adId = AdvertisingIdClient.getAdvertisingIdInfo(RuntimeEnvironment.getApplication()).getId();
        // The request's adid parameter must equal the device's advertising id.
        assertEquals(adId, PromotionEndpoints.lastRequest().get("adid"));
    }

    @Test
    public void dismissedOnceStaysOnOfferButDismissedForeverIsGone() {
        PromotionEndpoints.putShowcase("1056019902", SHOWCASE + "}");
        IGGShowcase showcase = (IGGShowcase) load().get(1);

        assertTrue(dismiss(showcase, false).isNone());
        // After a single dismissal the same showcase, id 7, is still offered.
        assertEquals(7, ((IGGShowcase) load().get(1)).getId());

        assertTrue(dismiss(showcase, true).isNone());
        List<Object> answer = load();
        // After a permanent dismissal the load fails with 240101 over the endpoint's NO_SHOWCASE
        // code, and no showcase is returned.
        assertError("240101", String.valueOf(PromotionEndpoints.NO_SHOWCASE), (IGGException) answer.get(0));
        assertNull(answer.get(1));
    }

    @Test
    public void serverRefusalsAndMalformedAnswersGiveTheirCodes() {
        // The showcase lacks click_url, which the client requires.
        PromotionEndpoints.putShowcase("1056019902", SHOWCASE.replaceAll(",\"click_url\":\"[^\"]*\"", "") + "}");
        List<Object> answer = load();
        // The missing field gives 240103 over raw code 10001, with no showcase.
        assertError("240103", "10001", (IGGException) answer.get(0));
        assertNull(answer.get(1));

        IGGShowcase unknown = new IGGShowcase();
        unknown.setId(99);
        // An id the server does not know gives 240201 for a dismissal and 240301 for a permanent
        // one, both over 10002.
        assertError("240201", "10002", dismiss(unknown, false));
        assertError("240301", "10002", dismiss(unknown, true));
    }

    @Test
    public void unreachableServerGivesTheNetworkCodes() {
        String url = server.url();
        server.stop();
        server = null;
        // The property points at the stopped server, so each call fails in the network layer with
        // its own code over B001.
        System.setProperty(GameServer.SERVER_PROPERTY, url);

        assertError("240102", "B001", (IGGException) load().get(0));
        assertError("240202", "B001", dismiss(new IGGShowcase(), false));
        assertError("240302", "B001", dismiss(new IGGShowcase(), true));
    }
}
