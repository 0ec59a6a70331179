/*
 * Drives guest and Huawei login through IGGAccountLogin against the test game server. It checks
 * that logging in twice with the same device or player gives the same IGG id and a different
 * device a different one. It also checks that an HTTP 500, a non-JSON body and an unreachable
 * server each reach the listener as an outer code with a distinct underlying code. The listener
 * writes error and session into fields, and each helper clears error first and then waits until it
 * is set again.
 */
package com.syvitia.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGAccountLogin;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.account.IGGHuaweiAuthenticationProfile;
import com.syvitia.sdk.account.IGGLoginListener;
import com.syvitia.sdk.error.IGGException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.GameServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IGGLoginServiceTest {

    private GameServer server;
    /**
     * Set by the listener; null means no answer yet, which is what the login helpers wait on.
     */
    private IGGException error;
    private IGGAccountSession session;

    private final IGGLoginListener listener = new IGGLoginListener() {
        @Override
        public void onLoginFinished(IGGException e, IGGAccountSession s) {
            error = e;
            session = s;
        }

        @Override
        public void onLocalSessionExpired(boolean expired, IGGAccountSession s) {
        }
    };

    @Before
    public void setUp() throws Exception {
        server = ServiceTestSupport.startServer();
    }

    @After
    public void tearDown() {
        // server is null when the failure test has already stopped it itself.
        if (server != null) {
            server.stop();
        }
        // The failure test points the SDK at a stopped server through this property; clearing it
        // keeps the next test on its own fresh server.
        System.clearProperty(GameServer.SERVER_PROPERTY);
    }

    private void loginAsGuest(final String deviceId) {
        // Reset so that await waits for this login's answer and does not see the previous one.
        error = null;
        new IGGAccountLogin().loginAsGuest(() -> deviceId, listener);
        ServiceTestSupport.await(() -> error != null);
    }

    private void loginWithHuawei(String playerId) {
        error = null;
        new IGGAccountLogin().loginWithHuaweiAccount(new IGGHuaweiAuthenticationProfile(playerId, "Ann"), listener);
        ServiceTestSupport.await(() -> error != null);
    }

    @Test
    public void guestLoginFindsTheDevicesAccountAgain() {
        loginAsGuest("device-1");
        assertTrue(error.isNone());
        String iggId = session.getIGGId();
        assertFalse(iggId.isEmpty());
        assertFalse(session.getAccesskey().isEmpty());

        loginAsGuest("device-1");
        assertEquals(iggId, session.getIGGId());

        loginAsGuest("device-2");
        assertNotEquals(iggId, session.getIGGId());
    }

    @Test
    public void huaweiLoginMakesItsAccountOnceThenFindsIt() {
        loginWithHuawei("player-1");
        assertTrue(error.isNone());
        assertEquals(IGGSDKConstant.IGGLoginType.HUAWEI, session.getLoginType());
        String iggId = session.getIGGId();

        loginWithHuawei("player-1");
        assertEquals(iggId, session.getIGGId());
    }

    @Test
    public void serverAndTransportFailuresReachTheCallerAsItsCodes() {
        final String[] answer = {null};
        // Overrides the guest login route: while answer[0] is null it replies 500 with an empty
        // body, otherwise 200 with that body, so one handler covers both server-side failures.
        server.handle("/public/GuestLogin", exchange -> {
            if (answer[0] == null) {
                GameServer.reply(exchange, 500, "");
            } else {
                GameServer.reply(exchange, 200, answer[0]);
            }
        });

        loginAsGuest("device-1");
        // An HTTP 500 gives the outer code 110203 with the underlying code 5000.
        assertEquals("110203", error.getCode());
        assertEquals("5000", error.getUnderlyingException().getCode());

        answer[0] = "<html>maintenance</html>";
        loginAsGuest("device-1");
        // A 200 with an HTML body keeps the outer code 110203, but the underlying code 5001 tells
        // a bad body apart from a 500.
        assertEquals("110203", error.getCode());
        assertEquals("5001", error.getUnderlyingException().getCode());

        // The URL is kept before stopping, so the SDK, sent to it through the property, finds
        // nothing listening; that gives 110202 with 4000. Setting server to null keeps tearDown
        // from stopping it twice.
        String deadServer = server.url();
        server.stop();
        server = null;
        System.setProperty(GameServer.SERVER_PROPERTY, deadServer);
        loginAsGuest("device-1");
        assertEquals("110202", error.getCode());
        assertEquals("4000", error.getUnderlyingException().getCode());
    }
}
