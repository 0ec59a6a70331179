/*
 * Registers a push token, unregisters it twice and marks a message through IGGMobileDeviceService
 * against the test game server, checking the error each callback gets. All calls share one service
 * and one answers list, and each step reads index 0 after waiting.
 */
package com.syvitia.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.syvitia.sdk.error.IGGException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import server.GameServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IGGMobileDeviceServiceTest {

    private GameServer server;
    private final IGGMobileDeviceService service = new IGGMobileDeviceService();
    private final List<IGGException> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = ServiceTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Clears answers first so the wait stops on this call's answer, then returns the first error
     * delivered.
     */
    private IGGException unregister(String regId) {
        answers.clear();
        service.unregisterDevice(regId, answers::add);
        ServiceTestSupport.await(() -> !answers.isEmpty());
        return answers.get(0);
    }

    @Test
    public void registeredTokenCanBeUnregisteredOnce() {
        service.registerDevice("FCM", "token-1", "", "100000001", "ad-1", answers::add);
        ServiceTestSupport.await(() -> !answers.isEmpty());
        assertTrue(answers.get(0).isNone());

        assertTrue(unregister("token-1").isNone());
        // A second unregister of the same token gets code 404, so a token can be removed only
        // once.
        assertEquals("404", unregister("token-1").getCode());
    }

    @Test
    public void marksMessage() {
        service.markMessage("q-1", "3", answers::add);
        ServiceTestSupport.await(() -> !answers.isEmpty());

        assertTrue(answers.get(0).isNone());
    }
}
